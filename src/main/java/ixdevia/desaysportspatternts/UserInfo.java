/*
 * Holds one user's profile as plain fields: account, family and first name, sex, birthday, height,
 * weight, portrait URL, bound device, and login and sync flags. The one-argument constructor sets
 * only the account and leaves the defaults of sex 1, height 170, weight 50 and an empty portrait
 * URL. The full constructor sets every field through the public setters. Two static helpers
 * convert between the family and first name pair and one hyphen-joined name string.
 */
package ixdevia.desaysportspatternts;

public class UserInfo {
	private String user_account;	
	private String user_family_name;// 姓
	private String user_first_name;// 名
	
	/**
	 * The default is SEX_MAN, which is 1. setUserSex stores any int without checking it against
	 * the two constants below.
	 */
	private int user_sex = SEX_MAN;// 1:男;0:女
	private String user_birthday;
	private int user_height = 170;
	private int user_weight = 50;
	private String user_portrait_url = "";// 头像URL
	private BindDevice mBindDevice;
	private boolean login_state =false;
	private boolean syn_state = false;//已经同步标志
	
	public static final int SEX_MAN = 1;
	public static final int SEX_FEMALE  = 0;
	
	public UserInfo(String user_account) {
		this.setUserAccount(user_account);
	}
	public UserInfo(String user_account, String user_first_name,
			String user_family_name, int user_sex, String user_birthday,
			int user_height, int user_weight, String user_portraitUrl,
			boolean login_state, boolean syn_state, BindDevice mBindDevice) {
		
		this.setBindDevice(mBindDevice);
		this.setUserAccount(user_account);
		this.setUserBirthday(user_birthday);
		this.setUserFamilyName(user_family_name);
		this.setUserFirstName(user_first_name);
		this.setUserHeight(user_height);
		this.setUserWeight(user_weight);
		this.setUserSex(user_sex);
		this.setUserPortraitUrl(user_portraitUrl);
		this.setLoginState(login_state);
		this.setSynState(syn_state);
	}
	public void setSynState(boolean flag){
		this.syn_state = flag;		
	}
	public boolean getSynState(){
		return this.syn_state  ;		
	}	
	public void setLoginState(boolean setLoginState){
		this.login_state = setLoginState;
	}
	public boolean getLoginState(){
		return this.login_state;
		
	}
	public void setUserBirthday(String user_birthday) {
		this.user_birthday = user_birthday;
	}
	public void setUserFamilyName(String user_family_name) {
		this.user_family_name = user_family_name;
	}
	public void setUserFirstName(String user_first_name) {
		this.user_first_name = user_first_name;
	}
	public void setUserHeight(int user_height) {
		this.user_height = user_height;
	}


	public void setUserAccount(String user_account) {
		this.user_account = user_account;
	}
	public void setUserPortraitUrl(String user_portrait_url) {
		this.user_portrait_url = user_portrait_url;
	}
	public void setUserSex(int user_sex) {
		this.user_sex = user_sex;
	}
	public void setUserWeight(int user_weight) {
		this.user_weight = user_weight;
	}


	public String getUserBirthday() {
		return user_birthday;
	}

	public int getUserHeight() {
		return user_height;
	}
	public int getUserSex() {
		return user_sex;
	}
	public int getUserWeight() {
		return user_weight;
	}
	
	public String getUserAccount() {
		return this.user_account;
	}
	public String getUserFamilyName() {
		return this.user_family_name;
	}
	public String getUserFirstName() {
		return this.user_first_name;
	}
	public String getUserPortraitUrl() {
		return this.user_portrait_url;
	}

	public void setBindDevice(BindDevice mBindDevice) {

		this.mBindDevice = mBindDevice;

	}
	
	public BindDevice getBindDevice(){


		return mBindDevice;

	}
	
	/**
	 * Joins the two parts with a hyphen, so "Smith" and "Ann" give "Smith-Ann". A null part
	 * appears as the text "null".
	 */
	public static String getNikeName(String FamilyName,String FirstName){
		String NikeName = FamilyName + "-" + FirstName;
		return NikeName;
		
	}	
	/**
	 * String.split takes a regular expression, and here it matches each literal hyphen.
	 * "Smith-Ann" gives {"Smith", "Ann"}. A part that itself contains a hyphen yields more than
	 * two elements, and trailing empty parts are dropped, so "Smith-" gives {"Smith"}. A null
	 * argument throws NullPointerException.
	 */
	public static String[] getFullName(String NikeName){
		
		String TempStr = "-";
		String[] NarmeArr = NikeName.split(TempStr);
  return NarmeArr;		
	}

}
