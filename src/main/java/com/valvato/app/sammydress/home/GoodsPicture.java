/*
 * Holds one goods picture: its id, display, original and thumbnail URLs, a description, and an
 * optional default drawable used as a placeholder. It is a plain serializable value object with
 * getters and setters, and toString prints every field except the drawable.
 */
package com.valvato.app.sammydress.home;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class GoodsPicture implements Serializable{
	
	/**
	 * A fixed id keeps serialized forms compatible as long as the field layout stays the same.
	 */
	private static final long serialVersionUID = -5677074414863621419L;
	private String img_id;
	private String img_url;
	private String img_original;
	private String thumb_url;
	private String img_desc;
	/**
	 * Serialization succeeds only while this is null, since Drawable does not implement
	 * Serializable.
	 */
	private Drawable mDefauDrawable;
	
	/**
	 * Leaves the default drawable null; it is set separately through setDefauDrawable.
	 */
	public GoodsPicture(String img_id, String img_url, String img_original, String thumb_url,String img_desc){
		this.img_id = img_id;
		this.img_url = img_url;
		this.setImg_original(img_original);
		this.thumb_url = thumb_url;
		this.img_desc = img_desc;
	}
	
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	
	public String getImg_url() {
		return img_url;
	}
	
	public void setImg_id(String img_id) {
		this.img_id = img_id;
	}
	public String getImg_id(){
		return this.img_id;
	}
	
	public void setImg_desc(String img_desc) {
		this.img_desc = img_desc;
	}
	
	public String getImg_desc() {
		return img_desc;
	}
	
	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}
	
	public String getThumb_url() {
		return thumb_url;
	}

	public void setImg_original(String img_original) {
		this.img_original = img_original;
	}

	public String getImg_original() {
		return img_original;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GoodsPicture:{");
		builder.append("img_id= "+this.img_id);
		builder.append(", img_url="+this.img_url);
		builder.append(",img_original = "+this.img_original);
		builder.append(",thumb_url = "+this.thumb_url);
		builder.append(",img_desc = "+this.img_desc);
		builder.append("}");
		return builder.toString();
	}

	public void setDefauDrawable(Drawable mDefauDrawable) {
		this.mDefauDrawable = mDefauDrawable;
	}

	public Drawable getDefauDrawable() {
		return mDefauDrawable;
	}
}
