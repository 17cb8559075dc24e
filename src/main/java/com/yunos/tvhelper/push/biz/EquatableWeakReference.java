/*
 * Makes a weak reference whose equality and hash code follow the object it points to, not the
 * reference itself, so collections can find or remove an entry by that object. When compared with
 * another Reference, both sides are unwrapped; any other argument is compared directly with this
 * referent. A cleared reference equals another cleared reference or null, and hashes to 0.
 */
package com.yunos.tvhelper.push.biz;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class EquatableWeakReference<T> extends WeakReference<T> {

    // APIs begin

    public EquatableWeakReference(T referent) {
        super(referent);
    }

    // APIs end

    // Object begin

    @Override
    public boolean equals(Object o) {

        if (o instanceof Reference) {

            T objThis = this.get();

            if (null != objThis) {

                return objThis.equals(((Reference<?>)o).get());

            } else {

                if (null != ((Reference<?>)o).get()) {

                    return false;

                } else {

                    return true;
                }
            }

        } else {

            T objThis = this.get();

            if (null != objThis) {

                return objThis.equals(o);

            } else {

                if (null != o) {

                    return false;

                } else {

                    return true;
                }
            }
        }
    }

    @Override
    public int hashCode() {

        T objThis = this.get();

        if (null != objThis) {

            return objThis.hashCode();

        } else {

            return 0;

        }
    }
    // Object end
}
