/*
 * Describes one product image as strings (id, medium url, original, thumbnail, description) and is
 * Serializable under a fixed version id.
 */
package com.valvato.app.sammydress.mode;

import java.io.Serializable;

public class GoodsPicture implements Serializable {

	private static final long serialVersionUID = -5677074414863621419L;
	private String img_id;// 图片的id
	private String img_url;// 中图的链接
	private String img_original;// 原始大图
	private String thumb_url;// 小图
	private String img_desc;// 图片的描述

	/**
	 * Fills only img_original, so getImgUrl and getThumbUrl return null for pictures built this
	 * way.
	 */
	public GoodsPicture(String img_original){
		super();
		this.img_original = img_original;
	}
	public GoodsPicture(String img_id, String img_url, String img_original,
			String thumb_url, String img_desc) {
		super();
		this.img_id = img_id;
		this.img_url = img_url;
		// Routed through setImgOriginal, which only stores the value, so the effect is the same as
		// direct assignment.
		this.setImgOriginal(img_original);
		this.thumb_url = thumb_url;
		this.img_desc = img_desc;
	}

	public String getImgUrl() {
		return img_url;
	}

	public String getThumbUrl() {
		return thumb_url;
	}
	
	public void setImgOriginal(String img_original) {
		this.img_original = img_original;
	}
	
	public String getImgOriginal() {
		return img_original;
	}
	
	@Override
	public String toString() {
		return "GoodsPicture:" + "{img_id= " + this.img_id + ", img_url="
				+ this.img_url + ",img_original = " + this.img_original
				+ ",thumb_url = " + this.thumb_url + ",img_desc = "
				+ this.img_desc + "}";
	}

}
