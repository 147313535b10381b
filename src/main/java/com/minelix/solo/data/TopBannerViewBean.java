/*
 * Plain data holder for banner entries: a list of BannerMusic items, each a set of fields with
 * getters and setters and no logic. Neither class implements Serializable, unlike the list holders
 * beside it in this package.
 */
package com.minelix.solo.data;

import java.util.List;

public class TopBannerViewBean {
    private List<BannerMusic> list;

    public List<BannerMusic> getList() {
        return list;
    }

    public void setList(List<BannerMusic> list) {
        this.list = list;
    }

    /**
     * Static nested class, so items can be created without an enclosing TopBannerViewBean.
     */
    public static class BannerMusic {
        private String artistname;//歌手名称
        /**
         * contentid is a long while kuwoid and albumid are ints, so only contentid can hold values
         * beyond the int range.
         */
        private long contentid;
        private int kuwoid;//在线音乐id
        private String name;//歌曲名称
        /**
         * artistid is a String while the other ids are numeric, so it is kept exactly as given
         * with no parsing.
         */
        private String artistid;
        private int type;//歌曲来源
        private int albumid;
        private String imgurl;//图片地址

        public String getArtistname() {
            return artistname;
        }

        public void setArtistname(String artistname) {
            this.artistname = artistname;
        }

        public long getContentid() {
            return contentid;
        }

        public void setContentid(long contentid) {
            this.contentid = contentid;
        }

        public int getKuwoid() {
            return kuwoid;
        }

        public void setKuwoid(int kuwoid) {
            this.kuwoid = kuwoid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getArtistid() {
            return artistid;
        }

        public void setArtistid(String artistid) {
            this.artistid = artistid;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getAlbumid() {
            return albumid;
        }

        public void setAlbumid(int albumid) {
            this.albumid = albumid;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }
    }
}
