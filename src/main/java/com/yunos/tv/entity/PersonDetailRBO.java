/*
 * Holds a person's profile, made up of an id, text fields, image URLs and lists of related persons
 * and shows, and carries it across an Android Parcel. Apart from the Parcel constructor, nothing
 * in this class assigns the fields, and the getters hand them out directly. The list getters
 * collapse an empty list to null, so callers need only one check. writeToParcel and the Parcel
 * constructor must walk the fields in the same order.
 */
package com.yunos.tv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PersonDetailRBO implements Parcelable {
	/**
	 * These fields are read-only from outside, since the class has no setters.
	 */
	private long id;
    private String name;
    private String thumbUrl;
    private String posterUrl;
    private String personDesc;
    private String gender;
    private String birthday;
    private String deathday;
    private String homeplace;
    private String height;
    private String bloodType;
    private String personType;
    private String nationality;
    private String occupation;
    private String personKind;
    private String member;
    private String constellatory;

    /**
     * These lists are written with writeList and read back through readArrayList, so each one
     * arrives as an ArrayList whatever list type was written.
     */
    private List<String> memberList;
    private List<String> personKindList;
    private List<String> occupationList;
    private List<String> nationalityList;
    private List<String> personTypeList;
    private List<PersonRBO> refPersons;
    private List<ShowBaseRBO> refShows;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getPosterUrl() {
		return posterUrl;
	}

	public String getPersonDesc() {
		return personDesc;
	}

	public String getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getDeathday() {
		return deathday;
	}

	public String getHomeplace() {
		return homeplace;
	}

	public String getHeight() {
		return height;
	}

	public String getBloodType() {
		return bloodType;
	}

	public String getPersonType() {
		return personType;
	}

	public String getNationality() {
		return nationality;
	}

	public String getOccupation() {
		return occupation;
	}

	public String getPersonKind() {
		return personKind;
	}

	public String getMember() {
		return member;
	}

	public String getConstellatory() {
		return constellatory;
	}

	/**
	 * Returns null for both a null list and an empty one, so callers cannot tell the two apart; a
	 * list with one or more items is returned as the same instance, not a copy.
	 */
	public List<String> getMemberList() {
    	return isListValid(memberList) ? memberList : null;
    }

    public List<String> getPersonKindList() {
        return isListValid(personKindList) ? personKindList : null;
    }

    public List<String> getOccupationList() {
        return isListValid(occupationList) ? occupationList : null;
    }

    public List<String> getNationalityList() {
        return isListValid(nationalityList) ? nationalityList : null;
    }

    public List<String> getPersonTypeList() {
        return isListValid(personTypeList) ? personTypeList : null;
    }

    public List<PersonRBO> getRefPersons() {
        return isListValid(refPersons) ? refPersons : null;
    }

    public List<ShowBaseRBO> getRefShows() {
        return isListValid(refShows) ? refShows : null;
    }

	/**
	 * The raw List parameter lets one check serve the String, PersonRBO and ShowBaseRBO lists
	 * alike.
	 */
	private boolean isListValid(List list) {
		return list != null && list.size() > 0;
	}

	/**
	 * Delegates to the Parcel constructor; Parcel reads use this Creator to rebuild an instance.
	 */
	public static final Parcelable.Creator<PersonDetailRBO> CREATOR =
            new Parcelable.Creator<PersonDetailRBO>() {
                public PersonDetailRBO createFromParcel(Parcel source) {
                    return new PersonDetailRBO(source);
                }

                @Override
                public PersonDetailRBO[] newArray(int size) {
                    return new PersonDetailRBO[size];
                }
            };

    /**
     * Order must match writeToParcel exactly: the id, sixteen strings, then seven lists. A new field has
     * to go in at the same position on both sides, or every later value shifts.
     */
    protected PersonDetailRBO(Parcel in) {
        // The long comes first because writeToParcel writes id first; a Parcel holds no field
        // names, only positions.
        this.id = in.readLong();
        this.name = in.readString();
        this.thumbUrl = in.readString();
        this.posterUrl = in.readString();
        this.personDesc = in.readString();
        this.gender = in.readString();
        this.birthday = in.readString();
        this.deathday = in.readString();
        this.homeplace = in.readString();
        this.height = in.readString();
        this.bloodType = in.readString();
        this.personType = in.readString();
        this.nationality = in.readString();
        this.occupation = in.readString();
        this.personKind = in.readString();
        this.member = in.readString();
        this.constellatory = in.readString();
        // readArrayList needs a class loader to resolve the element types that writeList tagged;
        // the String loader is enough for strings, while refPersons and refShows use the loaders
        // of their own element classes.
        this.memberList = in.readArrayList(String.class.getClassLoader());
        this.personKindList = in.readArrayList(String.class.getClassLoader());
        this.occupationList = in.readArrayList(String.class.getClassLoader());
        this.nationalityList = in.readArrayList(String.class.getClassLoader());
        this.personTypeList = in.readArrayList(String.class.getClassLoader());
        this.refPersons = in.readArrayList(PersonRBO.class.getClassLoader());
        this.refShows = in.readArrayList(ShowBaseRBO.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeList writes a null list as a marker that readArrayList turns back into null, so unset
     * lists stay null after the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.thumbUrl);
        dest.writeString(this.posterUrl);
        dest.writeString(this.personDesc);
        dest.writeString(this.gender);
        dest.writeString(this.birthday);
        dest.writeString(this.deathday);
        dest.writeString(this.homeplace);
        dest.writeString(this.height);
        dest.writeString(this.bloodType);
        dest.writeString(this.personType);
        dest.writeString(this.nationality);
        dest.writeString(this.occupation);
        dest.writeString(this.personKind);
        dest.writeString(this.member);
        dest.writeString(this.constellatory);
        dest.writeList(this.memberList);
        dest.writeList(this.personKindList);
        dest.writeList(this.occupationList);
        dest.writeList(this.nationalityList);
        dest.writeList(this.personTypeList);
        dest.writeList(this.refPersons);
        dest.writeList(this.refShows);
    }
}
