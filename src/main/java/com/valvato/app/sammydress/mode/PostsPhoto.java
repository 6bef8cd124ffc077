/*
 * Holds a post photo's small and big image values and two identifiers, all given to the
 * constructor; only bigImg has a getter.
 */
package com.valvato.app.sammydress.mode;

/**
 * 晒单帖子图片
 *
 */
public class PostsPhoto {
    String id;
    String smallImage;
    String bigImg;
    String imageId;
    @Override
    public String toString() {
        return "PostsPhoto{" +
                "smallImage='" + smallImage + '\'' +
                ", big_img='" + bigImg + '\'' +
                ", id='" + id + '\'' +
                ", imageId='" + imageId + '\'' +
                '}';
    }
    /**
     * The first argument is stored as smallImage, not in a field named url.
     */
    public PostsPhoto(String url,String bigImg,String id,String imageId)
    {
        this.smallImage = url;
        this.bigImg = bigImg;
        this.id = id; 
        this.imageId=imageId;
    }
    public String getBigImg() {
        return bigImg;
    }
}
