package obderio;

/**
 * Checks roles against a string of 'J' flags indexed by ROLES ordinal, so "NJ" grants CHANGEUNIT
 * only. rolesStr and isMaster are static, so setters on any instance affect every check, and
 * isMaster grants all roles.
 */
public class Roles {
	
	public enum ROLES {ADMIN, CHANGEUNIT, CODESYSTEM, PATOLOG, IMMUNOLOG, VIROLOG, KOORD, IVA, BMATP};
	public static final int NO_ROLES=9;
	public static String rolesStr = "";
	public static boolean isMaster = false;

	public void setRoles(String s) { 
		rolesStr = s;
	}
	
	public void setMaster(boolean flag) { isMaster = flag; }
	
	public static boolean findRoles(ROLES id) {
		return hasRole(id);
	}
	
	public static boolean findRoles(ROLES id, String roles) {
		return hasRole(id, roles);
	}

	
	public static boolean hasRole(ROLES role) { 
		if (rolesStr==null)
			return false;
		return isMaster ? true : findRoles(role, rolesStr);
	}
	
	public static boolean hasRole(ROLES role, String roles) {
		
		if (isMaster)
			return true;
		
		boolean result = false;
		int ord = -1;
		for (ROLES p: ROLES.values())
			if (p == role) {
				ord = p.ordinal();
				break;
			}
		// A string shorter than ordinal+1 denies the role.
		if (ord != -1 && roles.length() >= ord + 1) 
			result = roles.charAt(ord) == 'J';
		return result;
	}
	
}
