package com.privetia.meetme.entity;

/**
 * 文档，列表按doc_cate_name分组
 */
public class PDFEntity {

	private String id;
	private String doc_name;
	private String doc_file;
	private String doc_cate_name;
	private String doc_cate_id;

	public void setId(String id) {
		this.id = id;
	}

	public String getDoc_name() {
		return doc_name;
	}

	public void setDoc_name(String doc_name) {
		this.doc_name = doc_name;
	}

	public String getDoc_file() {
		return doc_file;
	}

	public void setDoc_file(String doc_file) {
		this.doc_file = doc_file;
	}

	public String getDoc_cate_name() {
		return doc_cate_name;
	}

	public void setDoc_cate_name(String doc_cate_name) {
		this.doc_cate_name = doc_cate_name;
	}

	public void setDoc_cate_id(String doc_cate_id) {
		this.doc_cate_id = doc_cate_id;
	}

}
