/*
 * Shared types for the inter-device communicator: a raw-data listener, a module key, the
 * communicator's result listener and its error enum.
 */
package com.yunos.tvhelper.interdevicecommunicator;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.devmgr.DevInfo;

public class IdcCommon
{
    public static interface IIdcVConnListener
    {
        public void onRecvPacket(byte[] data);
    }

    /**
     * Value type naming a module by category and name; both strings are checked with
     * StrUtil.isValidStr at construction and never change afterwards.
     */
    public static class IdcModuleKey
    {
        private String mCategory;
        private String mName;

        public IdcModuleKey(String category, String name)
        {
            AssertEx.logic(StrUtil.isValidStr(category));
            AssertEx.logic(StrUtil.isValidStr(name));

            mCategory = category;
            mName = name;
        }

        public IdcModuleKey(String name)
        {
            // The one-argument form uses the category "default", so new IdcModuleKey("x") equals
            // new IdcModuleKey("default", "x").
            this("default", name);
        }

        public String getCategory()
        {
            return mCategory;
        }

        public String getName()
        {
            return mName;
        }

        @Override
        public String toString()
        {
            return "[" + mName + "@" + mCategory + "]";
        }

        @Override
        public int hashCode()
        {
            // Equal keys get equal hashes, but the product is symmetric: name a with category b
            // hashes the same as name b with category a, and equals tells them apart.
            return mName.hashCode() * mCategory.hashCode();
        }

        @Override
        public boolean equals(Object o)
        {
            boolean bRet = false;

            do
            {
                if (null == o)
                {
                    bRet = false;
                    break;
                }

                if (o == this)
                {
                    bRet = true;
                    break;
                }

                // Exact class comparison means a subclass instance never equals a plain
                // IdcModuleKey.
                if (o.getClass() != this.getClass())
                {
                    bRet = false;
                    break;
                }

                IdcModuleKey peer = (IdcModuleKey) o;
                bRet = mCategory.equals(peer.mCategory) && mName.equals(peer.mName);
            } while (false);

            return bRet;
        }
    }

    /**
     * Receives the outcome of IdcCommunicator.connect: a login success, whose DevInfo may be null,
     * or an error.
     */
    public static interface IIdcCommListener
    {
        public void onLoginSucc(DevInfo devInfo);

        public void onError(IdcErr errCode);
    }

    public static enum IdcErr
    {
        /**
         * connectFailed comes from a failed connect attempt, connectionErr from an error on a
         * connection that was established.
         */
        connectFailed, connectionErr
    }
}
