/*
 * Account record for one user, built from JSON or through chained setters that return this.
 * Identity rests on id alone: equals and hashCode compare only it, and isUseravailable treats an
 * empty id as no user. Profile and private data sit in nested UserInfo and UserPrivateInfo
 * objects, created up front so their getters return objects before any JSON fills them.
 */
package com.solvonor.xinkaishi.bean.user;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;

import java.io.Serializable;

public class User implements Serializable {
	@SerializedName("created")
	@Expose
	long created;
	@SerializedName("updated")
	@Expose
	long updated;
	@SerializedName("currentBaby")
	@Expose
	private Baby currentBaby;
	/**
	 * Defaults to an empty string. equals and hashCode call methods on it, so setting it to null
	 * makes them throw NullPointerException.
	 */
	@SerializedName("id")
	@Expose
	String id = "";
	@SerializedName("newPhone")
	@Expose
	boolean newPhone;
	@Expose
	@SerializedName("info")
	UserInfo userInfo = new UserInfo();
	@Expose
	@SerializedName("privateInfo")
	UserPrivateInfo userPrivateInfo = new UserPrivateInfo();
	@Expose
	@SerializedName("type")
	String type = "";
	@Expose
	@SerializedName("role")
	String role = "";
	/**
	 * Starts as unset. With Gson's default enum handling, a JSON value that matches no constant
	 * name becomes null.
	 */
	@Expose
	@SerializedName("procreateStatus")
	public ProcreateStatus procreateStatus = ProcreateStatus.unset;
	@Expose
	@SerializedName("userScoreDetail")
	UserScoreDetail userScoreDetail;

	@SerializedName("thirdPartyUserId")
	@Expose
	String thirdPartyUserId = "";

	@SerializedName("distributor")
	@Expose
	Distributor distributor;

	@SerializedName("isAllianzUser")
	@Expose
	public int isAllianzUser;

	/**
	 * Has no Gson annotations, so a Gson built to handle only exposed fields skips it.
	 */
	public String registrationType = "";

	public long getUpdated() {
		return updated;
	}

	/**
	 * Returns this so calls chain, for example user.setCreated(a).setUpdated(b).setId(c).
	 */
	public User setUpdated(long updated) {
		this.updated = updated;
		return this;
	}

	public long getCreated() {
		return created;
	}

	public User setCreated(long created) {
		this.created = created;
		return this;
	}

    public String getId() {
        return id;
    }

    public User setId(String id) {
        this.id = id;
        return this;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public User setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    public UserPrivateInfo getUserPrivateInfo() {
        return userPrivateInfo;
    }

    public User setUserPrivateInfo(UserPrivateInfo userPrivateInfo) {
        this.userPrivateInfo = userPrivateInfo;
        return this;
    }

	public String getType() {
		return type;
	}

	public User setType(String type) {
		this.type = type;
		return this;
	}


	public Baby getCurrentBaby() {
		return currentBaby;
	}

	public User setCurrentBaby(Baby currentBaby) {
		this.currentBaby = currentBaby;
		return this;
	}

	public String getRole() {
		return role;
	}

	public User setRole(String role) {
		this.role = role;
		return this;
	}

    public com.solvonor.xinkaishi.bean.score.UserScoreDetail getUserScoreDetail() {
        return userScoreDetail;
    }

    public User setUserScoreDetail(com.solvonor.xinkaishi.bean.score.UserScoreDetail userScoreDetail) {
        this.userScoreDetail = userScoreDetail;
        return this;
    }

    /**
     * Two users are equal when their ids match, ignoring every other field. The exact class check
     * keeps a subclass instance unequal to a plain User.
     */
    @Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		User user = (User) o;

		return id.equals(user.id);

	}

	/**
	 * Hashes id only, matching equals, so users with the same id fall into the same hash bucket in
	 * maps and sets.
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * The type check ignores case, so "admin", "ADMIN" and "super" all count. A null type returns
	 * false because the literal is the receiver of equalsIgnoreCase.
	 */
	public boolean isSuperUser() {
		return "Admin".equalsIgnoreCase(type) || "Super".equalsIgnoreCase(type);
	}

	public boolean isNewPhone() {
		return newPhone;
	}

	/**
	 * Unlike the other setters, this one returns void, so it cannot be chained.
	 */
	public void setNewPhone(boolean newPhone) {
		this.newPhone = newPhone;
	}

	/**
	 * TextUtils.isEmpty covers both null and empty ids, so a freshly built User, whose id defaults
	 * to empty, is reported unavailable.
	 */
	public boolean isUseravailable(){
		if (TextUtils.isEmpty(id))
			return false;
		else
			return true;
	}

	/**
	 * The field has no default and no setter, so this returns null unless deserialization filled
	 * it.
	 */
	public Distributor getDistributor() {
		return distributor;
	}
}
