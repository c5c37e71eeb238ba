/*
 * Holds one firmware release entry for a band: descriptions in two languages, the upgrade package
 * path, a version code and a chip code. The constructor sets all five values through private
 * setters, so an instance cannot change after it is built and callers only read it through the
 * public getters.
 */
package ixdevia.desaysportspatternts;

/**
 * 手环版本信息
 */
public class BandVersion {
	
	/**
	 * The two descriptions come first, then the path, then the version code and the chip code;
	 * swapping the two int arguments still compiles.
	 */
	public BandVersion(String cn, String en, String path, int version, int manuf) {
		setVersionDescriptionCn(cn);
		setVersionDescriptionEn(en);
		setVersionPath(path);
		setVersionCode(version);
		setManufCode(manuf);
	}
	/**
	 * 设备版本描述(CN)
	 */
	private String version_description_cn;
	/**
	 * 设备版本描述(EN)
	 */
	private String version_description_en;
	/**
	 * 设备升级包路径
	 */
	private String version_path;
	/**
	 * 设备版本编码
	 */
	private int version_code;
	/**
	 * 芯片编码
	 */
	private int manuf_code;

	private void setVersionDescriptionCn(String string){
		version_description_cn = string;
	}
	
	private void setVersionDescriptionEn(String string){
		version_description_en = string;
	}
	
	private void setVersionPath(String string){
		version_path = string;
	}
	
	private void setVersionCode(int version){
		version_code = version;
	}
	
	private void setManufCode(int manuf){
		manuf_code = manuf;
	}
	
	public int getManufCode(){
		return manuf_code;
	}
	
	public int getVersionCode(){
		return version_code;
	}
	
	public String getVersionDescriptionCn(){
		return version_description_cn;
	}
	
	public String getVersionDescriptionEn(){
		return version_description_en;
	}
	
	public String getVersionPath(){
		return version_path;
	}
	
}
