/*
 * Holds one document record as decoded from JSON by Gson through the SerializedName keys, and
 * flattens it into an Android Parcel and back so it can be passed between components.
 * writeToParcel and CREATOR.createFromParcel walk the same thirteen fields in the same order. The
 * Parcel carries no field names, so any field added, removed or moved must change both sides
 * together, or every later value is read into the wrong field.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Title: Article
 * Description: 公文对象
 */
public class Article implements Parcelable {

  @SerializedName("id") public String id;
  @SerializedName("title") public String title;
  @SerializedName("summary") public String summary;
  @SerializedName("content") public String content;
  @SerializedName("type") public int type;
  @SerializedName("receivetype") public int receiveType;
  @SerializedName("publishdate") public String publishDate;
  @SerializedName("source") public String source;
  @SerializedName("ismustreply") public int mustReply;
  @SerializedName("readStatus") public int readStatus;
  @SerializedName("attacheds") public ArrayList<FileEntity> attachments;
  @SerializedName("replys") public ArrayList<Reply> replies;
  /**
   * No SerializedName here, so Gson matches a JSON key named exactly remark; it still travels
   * through the Parcel as the last value.
   */
  public String remark;

  @Override public int describeContents() {
    // Zero declares that no file descriptors are among the written values.
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.title);
    dest.writeString(this.summary);
    dest.writeString(this.content);
    dest.writeInt(this.type);
    dest.writeInt(this.receiveType);
    dest.writeString(this.publishDate);
    dest.writeString(this.source);
    dest.writeInt(this.mustReply);
    dest.writeInt(this.readStatus);
    // writeList stores the list's size and then each element through writeValue; a null list is
    // written as a marker and comes back null from readArrayList.
    dest.writeList(this.attachments);
    dest.writeList(this.replies);
    dest.writeString(this.remark);
  }

  public static final Creator<Article> CREATOR = new Creator<Article>() {
    @Override public Article createFromParcel(Parcel in) {
      Article article = new Article();
      article.id = in.readString();
      article.title = in.readString();
      article.summary = in.readString();
      article.content = in.readString();
      article.type = in.readInt();
      article.receiveType = in.readInt();
      article.publishDate = in.readString();
      article.source = in.readString();
      article.mustReply = in.readInt();
      article.readStatus = in.readInt();
      // The read passes FileEntity's class loader so the Parcel can find the element class named
      // in the stream; the raw ArrayList is assigned unchecked.
      article.attachments = in.readArrayList(FileEntity.class.getClassLoader());
      article.replies = in.readArrayList(Reply.class.getClassLoader());
      article.remark = in.readString();
      return article;
    }

    @Override public Article[] newArray(int size) {
      return new Article[size];
    }
  };
}
