/*
 * Holds the data for one row of the collection search list, adding counts, description, tags,
 * author name, cover and avatar URLs and a source icon resource to the name and cover kept by
 * CoverListItemInfo. The full constructor sets every added field, while the shorter ones only pass
 * their argument to the parent and leave the added fields at zero or null.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.List;

public class AllSearchCollectListItemInfo extends CoverListItemInfo{
    public long id;
    public long playCount;
    public int srcImagId;
    public String description;
    public List<String> tagArray;
    public String userName;
    /**
     * Held softly so the avatar drawable can be reclaimed under memory pressure.
     */
    public SoftReference<Drawable> coverAvatarImage;
    public String coverAvatarUrl;
    public String coverUrl;
    public boolean isCoverAvatarNotFound;

    public AllSearchCollectListItemInfo(String name, Drawable coverImage, long id, long playCount, String description,
                                        List<String> tagArray,String coverUrl, String userName, Drawable coverAvatarImage, String coverAvatarUrl, int srcImagId) {
        super(name, coverImage);
        this.id = id;
        this.playCount = playCount;
        this.description = description;
        this.tagArray = tagArray;
        this.userName = userName;
        setCoverAvatarImage(coverAvatarImage);
        this.coverAvatarUrl = coverAvatarUrl;
        this.coverUrl = coverUrl;
        isCoverAvatarNotFound = false;
        this.srcImagId = srcImagId;

    }

    public AllSearchCollectListItemInfo(int order) {
        super(order);
    }

    public AllSearchCollectListItemInfo(String name) {
        super(name);
    }
    public AllSearchCollectListItemInfo() {
        super();
    }

    /**
     * Returns null both when no avatar was ever set and when the garbage collector has cleared the
     * reference, so callers must reload in either case.
     */
    public Drawable getCoverAvatarImage(){
        if(coverAvatarImage == null){
            return null;
        }
        return coverAvatarImage.get();
    }
    public void setCoverAvatarImage(Drawable d){
        // A null argument is ignored and leaves any earlier reference in place.
        if(d != null){
            coverAvatarImage = new SoftReference<Drawable>(d);
        }
    }
}
