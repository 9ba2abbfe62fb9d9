/*
 * Serializable record in which every property is a String that starts as null. Each getter returns
 * the stored reference, and each setter stores its argument with no validation, trimming or
 * conversion. Because the class is Serializable, a whole instance can travel inside an Intent,
 * which is how XiuGaiMiMa receives its "person" extra. No property depends on another, so whoever
 * builds an instance must fill every field its consumer reads. XiuGaiMiMa, for example, inserts
 * ID, IsEnable, QiYeID, QiYeDianPuID and QuanXianDaiMa straight into String.replaceAll, so those
 * must be non-null there.
 */
package mimelin;

import java.io.Serializable;

public class PublicBean implements Serializable {
	/**
	 * Fills the $string1 slot of the password-change template unchanged, so a $ or \ inside it is
	 * read by replaceAll as a group reference or escape.
	 */
	private String ID;//ID
	/**
	 * Passed through AddDianZhanOrDianYuan.xmlValue before it fills $string9 of the
	 * password-change request.
	 */
	private String GongHao;//员工工号
	/**
	 * Fills $string7 unchanged.
	 */
	private String QuanXianDaiMa;//权限
	/**
	 * Fills $string8 after going through xmlValue.
	 */
	private String Name;//用户名称
	/**
	 * Fills $string6 unchanged in the password-change request.
	 */
	private String QiYeDianPuID;//门店ID
	/**
	 * Fills $string5 unchanged. QYID further down is a separate property with its own accessors,
	 * so setting one leaves the other null.
	 */
	private String QiYeID;//企业ID
	/**
	 * Fills $string4 unchanged. IsEnnable below is a different field, so setting one leaves the
	 * other as it was.
	 */
	private String IsEnable;//是否可用
	private String LastTime;//最后登录时间
	private String SortX;//显示排列顺序
	/**
	 * The password-change screen neither reads nor updates this field; it sends the newly typed
	 * password instead, so this copy keeps whatever value it held before.
	 */
	private String LoginPwd;//登录密码
	/**
	 * Fills $string2 after going through xmlValue.
	 */
	private String LoginName;//登录名
	/**
	 * The password-change screen reads none of the fields from here through LX, so they may stay
	 * null for that use.
	 */
	private String DLSMingChen;
	private String DaiBiaoMingChen;
	private String YiDongDianHua;
	private String Email;
	/**
	 * Independent of IsEnable: getIsEnnable and getIsEnable can return different values, including
	 * one null and one set.
	 */
	private String IsEnnable;
	private String AddTime;
	private String BZ;
	private String DLSDiZhi;
	private String DLSTel;
	private String DLSLianXiRen;
	private String QYMC;
	/**
	 * time and timeX are unrelated stores, and nothing here derives one from the other.
	 */
	private String time;
	private String timeX;
	private String JiJinHui;
	private String FatherID;
	private String LX;
	/**
	 * Stored and returned only through setDevID and getDevID. No link to JiQiMingCheng, JiQiBianMa
	 * or JiQiBieMing is kept, so callers must keep them consistent themselves.
	 */
	private String DevID;	 //设备ID
	private String JiQiMingCheng;	 //机器名称
	/**
	 * The values from switchStatus to defrostTemperature are kept as text. Any reader that needs
	 * numbers must parse them, and this class checks no range.
	 */
	private String switchStatus;
	private String defrost;
	private String compressor;
	private String light;
	private String fan;
	private String temperature;
	private String defrostTemperature;
	/**
	 * HeTongID and BiaoID are plain text with no format check.
	 */
	private String HeTongID;
	private String BiaoID;
	private String JiQiIsEnable;
	private String   SheBeiLeiXing	;//设备类型
	private String  JiQiBianMa;//机器编码
	private String JiQiBieMing;

	//店铺的属性
	private String DianPuMingCheng;
	private String DianPuTel;
	private String DianPuLianXiRen;
	private String DianPuDiZhi;
	private String SBZXZT;
	/**
	 * DLSID and DaiLiShangID are two separate fields; setting one does not fill the other.
	 */
	private String DLSID;
	private String DaiLiShangID;
	private String QYLianXiRen;
	private String QYTel;
	/**
	 * QYDiZhi1 and QYDiZhi likewise hold separate values.
	 */
	private String QYDiZhi1;
	private String QYDiZhi;
	private String QYMingCheng;
	private String QYID;
	/**
	 * tempControl through controlTem are also plain text, and nothing enforces that temLowLimit is
	 * below temUpLimit.
	 */
	private String tempControl;
	private String temUpLimit;
	private String temLowLimit;
	private String defrostDuration;
	private String defrostInterval;
	private  String controlTem;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getGongHao() {
		return GongHao;
	}

	public void setGongHao(String gongHao) {
		GongHao = gongHao;
	}

	public String getQuanXianDaiMa() {
		return QuanXianDaiMa;
	}

	public void setQuanXianDaiMa(String quanXianDaiMa) {
		QuanXianDaiMa = quanXianDaiMa;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getQiYeDianPuID() {
		return QiYeDianPuID;
	}

	public void setQiYeDianPuID(String qiYeDianPuID) {
		QiYeDianPuID = qiYeDianPuID;
	}

	public String getQiYeID() {
		return QiYeID;
	}

	public void setQiYeID(String qiYeID) {
		QiYeID = qiYeID;
	}

	public String getIsEnable() {
		return IsEnable;
	}

	public void setIsEnable(String isEnable) {
		IsEnable = isEnable;
	}

	public String getLastTime() {
		return LastTime;
	}

	public void setLastTime(String lastTime) {
		LastTime = lastTime;
	}

	public String getSortX() {
		return SortX;
	}

	public void setSortX(String sortX) {
		SortX = sortX;
	}

	/**
	 * Returns whatever setLoginPwd stored, exactly as given; no hashing or encoding happens in
	 * this class.
	 */
	public String getLoginPwd() {
		return LoginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		LoginPwd = loginPwd;
	}

	public String getLoginName() {
		return LoginName;
	}

	public void setLoginName(String loginName) {
		LoginName = loginName;
	}

	public String getDLSMingChen() {
		return DLSMingChen;
	}

	public void setDLSMingChen(String DLSMingChen) {
		this.DLSMingChen = DLSMingChen;
	}

	public String getDaiBiaoMingChen() {
		return DaiBiaoMingChen;
	}

	public void setDaiBiaoMingChen(String daiBiaoMingChen) {
		DaiBiaoMingChen = daiBiaoMingChen;
	}

	public String getYiDongDianHua() {
		return YiDongDianHua;
	}

	public void setYiDongDianHua(String yiDongDianHua) {
		YiDongDianHua = yiDongDianHua;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	/**
	 * Reads IsEnnable, not IsEnable, so it stays null unless setIsEnnable was called.
	 */
	public String getIsEnnable() {
		return IsEnnable;
	}

	public void setIsEnnable(String isEnnable) {
		IsEnnable = isEnnable;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public String getBZ() {
		return BZ;
	}

	public void setBZ(String BZ) {
		this.BZ = BZ;
	}

	public String getDLSDiZhi() {
		return DLSDiZhi;
	}

	public void setDLSDiZhi(String DLSDiZhi) {
		this.DLSDiZhi = DLSDiZhi;
	}

	public String getDLSTel() {
		return DLSTel;
	}

	public void setDLSTel(String DLSTel) {
		this.DLSTel = DLSTel;
	}

	public String getDLSLianXiRen() {
		return DLSLianXiRen;
	}

	public void setDLSLianXiRen(String DLSLianXiRen) {
		this.DLSLianXiRen = DLSLianXiRen;
	}

	public String getQYMC() {
		return QYMC;
	}

	public void setQYMC(String QYMC) {
		this.QYMC = QYMC;
	}

	public String getFatherID() {
		return FatherID;
	}

	public void setFatherID(String fatherID) {
		FatherID = fatherID;
	}

	public String getLX() {
		return LX;
	}

	public void setLX(String LX) {
		this.LX = LX;
	}

	public String getDianPuMingCheng() {
		return DianPuMingCheng;
	}

	public void setDianPuMingCheng(String dianPuMingCheng) {
		DianPuMingCheng = dianPuMingCheng;
	}

	public String getDianPuTel() {
		return DianPuTel;
	}

	public void setDianPuTel(String dianPuTel) {
		DianPuTel = dianPuTel;
	}

	public String getDianPuLianXiRen() {
		return DianPuLianXiRen;
	}

	public void setDianPuLianXiRen(String dianPuLianXiRen) {
		DianPuLianXiRen = dianPuLianXiRen;
	}

	public String getDianPuDiZhi() {
		return DianPuDiZhi;
	}

	public void setDianPuDiZhi(String dianPuDiZhi) {
		DianPuDiZhi = dianPuDiZhi;
	}

	public String getDefrostDuration() {
		return defrostDuration;
	}

	public void setDefrostDuration(String defrostDuration) {
		this.defrostDuration = defrostDuration;
	}

	public String getTempControl() {
		return tempControl;
	}

	public void setTempControl(String tempControl) {
		this.tempControl = tempControl;
	}

	public String getTemUpLimit() {
		return temUpLimit;
	}

	public void setTemUpLimit(String temUpLimit) {
		this.temUpLimit = temUpLimit;
	}

	public String getDefrostInterval() {
		return defrostInterval;
	}

	public void setDefrostInterval(String defrostInterval) {
		this.defrostInterval = defrostInterval;
	}

	public String getTemLowLimit() {
		return temLowLimit;
	}

	public void setTemLowLimit(String temLowLimit) {
		this.temLowLimit = temLowLimit;
	}

	public String getTimeX() {
		return timeX;
	}

	public void setTimeX(String timeX) {
		this.timeX = timeX;
	}

	public String getSBZXZT() {
		return SBZXZT;
	}

	public void setSBZXZT(String SBZXZT) {
		this.SBZXZT = SBZXZT;
	}

	public String getDLSID() {
		return DLSID;
	}

	public void setDLSID(String DLSID) {
		this.DLSID = DLSID;
	}

	public String getBiaoID() {
		return BiaoID;
	}

	public void setBiaoID(String biaoID) {
		BiaoID = biaoID;
	}

	public String getJiQiIsEnable() {
		return JiQiIsEnable;
	}

	public void setJiQiIsEnable(String jiQiIsEnable) {
		JiQiIsEnable = jiQiIsEnable;
	}

	public String getSheBeiLeiXing() {
		return SheBeiLeiXing;
	}

	public void setSheBeiLeiXing(String sheBeiLeiXing) {
		SheBeiLeiXing = sheBeiLeiXing;
	}

	public String getJiQiBianMa() {
		return JiQiBianMa;
	}

	public void setJiQiBianMa(String jiQiBianMa) {
		JiQiBianMa = jiQiBianMa;
	}

	public String getHeTongID() {
		return HeTongID;
	}

	public void setHeTongID(String heTongID) {
		HeTongID = heTongID;
	}

	public String getControlTem() {
		return controlTem;
	}

	public void setControlTem(String controlTem) {
		this.controlTem = controlTem;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getJiJinHui() {
		return JiJinHui;
	}

	public void setJiJinHui(String jiJinHui) {
		JiJinHui = jiJinHui;
	}

	public String getJiQiBieMing() {
		return JiQiBieMing;
	}

	public void setJiQiBieMing(String jiQiBieMing) {
		JiQiBieMing = jiQiBieMing;
	}

	public String getDevID() {
		return DevID;
	}

	public void setDevID(String devID) {
		DevID = devID;
	}

	public String getJiQiMingCheng() {
		return JiQiMingCheng;
	}

	public void setJiQiMingCheng(String jiQiMingCheng) {
		JiQiMingCheng = jiQiMingCheng;
	}

	public String getSwitchStatus() {
		return switchStatus;
	}

	public void setSwitchStatus(String switchStatus) {
		this.switchStatus = switchStatus;
	}

	public String getDefrost() {
		return defrost;
	}

	public void setDefrost(String defrost) {
		this.defrost = defrost;
	}

	public String getCompressor() {
		return compressor;
	}

	public void setCompressor(String compressor) {
		this.compressor = compressor;
	}

	public String getLight() {
		return light;
	}

	public void setLight(String light) {
		this.light = light;
	}

	public String getFan() {
		return fan;
	}

	public void setFan(String fan) {
		this.fan = fan;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getDefrostTemperature() {
		return defrostTemperature;
	}

	public void setDefrostTemperature(String defrostTemperature) {
		this.defrostTemperature = defrostTemperature;
	}

	public String getDaiLiShangID() {
		return DaiLiShangID;
	}

	public void setDaiLiShangID(String daiLiShangID) {
		DaiLiShangID = daiLiShangID;
	}

	public String getQYTel() {
		return QYTel;
	}

	public void setQYTel(String QYTel) {
		this.QYTel = QYTel;
	}

	public String getQYLianXiRen() {
		return QYLianXiRen;
	}

	public void setQYLianXiRen(String QYLianXiRen) {
		this.QYLianXiRen = QYLianXiRen;
	}

	public String getQYDiZhi1() {
		return QYDiZhi1;
	}

	public void setQYDiZhi1(String QYDiZhi1) {
		this.QYDiZhi1 = QYDiZhi1;
	}

	public String getQYDiZhi() {
		return QYDiZhi;
	}

	public void setQYDiZhi(String QYDiZhi) {
		this.QYDiZhi = QYDiZhi;
	}

	public String getQYMingCheng() {
		return QYMingCheng;
	}

	public void setQYMingCheng(String QYMingCheng) {
		this.QYMingCheng = QYMingCheng;
	}

	public String getQYID() {
		return QYID;
	}

	public void setQYID(String QYID) {
		this.QYID = QYID;
	}
}
