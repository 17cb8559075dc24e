/*
 * A plain holder of one media entry's strings, with a getter and a setter per field and no checks,
 * so any field stays null until it is set. The four-argument constructor fills only id, type,
 * title and url. Duration and the other values are kept as strings, and nothing here parses them.
 */
package com.yunos.tvhelper.ui.localprojection.mediaserver;

/**
 * One local media entry (photo, video or music) as listed and as projected. The type is "1" for
 * video, "2" for music and "3" for an image; the url is where the media server serves the file.
 */
public class MediaItem {
    private String id;
    private String type;
    private String title;
    private String url;
    private String fullPath;
    private String duration;
    private String artist;
    private String mimeType;
    private String album;
    private String albumId;
    /**
     * ContentTree.isThumbnail compares the end of this url with request paths. So the value set
     * here decides which local files, besides node files, the HTTP server will hand out.
     */
    private String thumbnailUrl;

    /**
     * Leaves every field null; the setters fill them in afterwards.
     */
    public MediaItem() {
    }

    public MediaItem(String id, String type, String title, String url) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.url = url;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getFullPath() { return fullPath; }
    public void setFullPath(String fullPath) { this.fullPath = fullPath; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public String getAlbum() { return album; }
    public void setAlbum(String album) { this.album = album; }
    public String getAlbumId() { return albumId; }
    public void setAlbumId(String albumId) { this.albumId = albumId; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
}
