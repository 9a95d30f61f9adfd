/*
 * Describes one server entry as seven strings bound by Gson: code under the key wyh, then
 * serverName, serverAddress, openfireAddress, userAsyAddress, unitCode and lastChange. It moves
 * through a Parcel as those seven strings, and their order in writeToParcel and createFromParcel
 * must match.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Title: ServerConfig
 * Description: 服务器信息
 */
public class ServerConfig implements Parcelable {

  /**
   * The field name code differs from its JSON key; only the SerializedName string decides which
   * key Gson reads.
   */
  @SerializedName("wyh") public String code;
  @SerializedName("servername") public String serverName;
  @SerializedName("serveraddress") public String serverAddress;
  @SerializedName("openfireadress") public String openfireAddress;
  @SerializedName("userasyadress") public String userAsyAddress;
  @SerializedName("unitcode") public String unitCode;
  /**
   * lastChange stays a raw string; nothing in this class parses or compares it.
   */
  @SerializedName("lastchange") public String lastChange;

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.code);
    dest.writeString(this.serverName);
    dest.writeString(this.serverAddress);
    dest.writeString(this.openfireAddress);
    dest.writeString(this.userAsyAddress);
    dest.writeString(this.unitCode);
    dest.writeString(this.lastChange);
  }

  public static final Creator<ServerConfig> CREATOR = new Creator<ServerConfig>() {
    @Override public ServerConfig createFromParcel(Parcel in) {
      ServerConfig serverConfig = new ServerConfig();
      serverConfig.code = in.readString();
      serverConfig.serverName = in.readString();
      serverConfig.serverAddress = in.readString();
      serverConfig.openfireAddress = in.readString();
      serverConfig.userAsyAddress = in.readString();
      serverConfig.unitCode = in.readString();
      serverConfig.lastChange = in.readString();
      return serverConfig;
    }

    @Override public ServerConfig[] newArray(int size) {
      return new ServerConfig[size];
    }
  };
}
