package pk.com.valmeto.pi_pharmaintelligence.data.model

/**
 * Every property is a non-nullable String, including flag-like values such as Lock or PwdExpired
 * and limits such as Pwd_Min_Len or SessionTimeout, so any caller that needs a number or a yes/no
 * answer must parse the text itself. As a data class, its equals, hashCode, toString and copy all
 * use every property in the constructor, and copy lets a caller change one field while keeping the
 * rest.
 */
data class LoginResponse(
    val AcExpired: String,
    val Active: String,
    val Administrator: String,
    val BusLocationName: String,
    val CodeVerification: String,
    val CreateDate: String,
    val CurrentDate: String,
    val DeptName: String,
    val DeptNo: String,
    val EmailID: String,
    val EmpNo: String,
    val Error: String,
    val ExpDate: String,
    val ExtensionNo: String,
    val Guest: String,
    val IsOtherNetwork: String,
    val Lock: String,
    val MobileNo: String,
    val Old_DeptID: String,
    val OrgBusLocNo: String,
    val PhoneNo: String,
    val PwdExpireDate: String,
    val PwdExpired: String,
    val Pwd_Age_Days: String,
    val Pwd_Can_Change: String,
    val Pwd_Complex: String,
    val Pwd_Max_Len: String,
    val Pwd_Min_Len: String,
    val Pwd_Never_Expire: String,
    val Pwd_Repeat_After: String,
    val Pwd_Wrong_Limit: String,
    val Remote_User: String,
    val SessionTimeout: String,
    val Status: String,
    val Super: String,
    val UserGuid: String,
    val UserID: String,
    val UserName: String,
    val UserNo: String,
    val User_CategoryName: String,
    val User_CategoryNo: String,
    val UserDashboardNo: String,
    val DashboardName: String,
    val hasExpDate: String
)
