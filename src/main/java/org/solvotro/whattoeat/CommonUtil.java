/*
 * Holds shared static constants and a helper that joins semicolon-separated effect types with
 * their matching values into one readable string.
 */
package org.solvotro.whattoeat;

public class CommonUtil {

	static int TIMEUNIT = 60*1000;
	static double PLAYERATKBONUS = 0.02;
	static double PLAYERDEFBONUS = 0.01;
	static String SERVERIP = "203.0.113.10:8080";
	// base how many min counts as one time unit
	
	public static String buildEffectString(String effectType, String effectValue){
		String val = "";
		String[] effectTypeArr = effectType.split(";");
		String[] effectValueArr = effectValue.split(";");
		for(int i = 0; i < effectTypeArr.length; i++){
			// Pairs entries by index, so effectValue needs at least as many parts as effectType;
			// e.g. "atk;def" with "5;3" gives "atk 5; def 3".
			val = val + effectTypeArr[i] + " " + effectValueArr[i];
			if(i != effectTypeArr.length-1) val = val + "; "; 
		}
		
		return val;
	}
}
