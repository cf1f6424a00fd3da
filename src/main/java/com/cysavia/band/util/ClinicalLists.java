/*
 * Holds fixed lookup data in public static lists that static initializers fill when the class
 * loads: one category name, six plan names, and the six ProblemCodes values. The lists are
 * mutable, so any change a caller makes is seen by every other user.
 */
package com.cysavia.band.util;

import java.util.ArrayList;
import java.util.List;

public class ClinicalLists {
	
	public interface ProblemCodes {

		public static final int code16 = 16;
		
		public static final int code12 = 12;
		
		public static final int code10 = 10;

		public static final int code11 = 11;

		public static final int code13 = 13;

		public static final int code7  = 7;
		
	}

	public static final int maxItems = 12;
	
	public static List<String> respiratoryCategories = new ArrayList<String>();
	static {
		respiratoryCategories.add("呼吸道疾病类");
	}
	
	public static List<String> planNames;

	static {
		
		planNames = new ArrayList<String>();
		
		planNames.add("睡眠呼吸暂停综合征初筛");
		
		planNames.add("睡眠呼吸暂停综合征管理");
		
		planNames.add("慢性阻塞性肺疾病管理");
		
		planNames.add("夜间低氧血症初筛");
		
		planNames.add("夜间低氧血症管理");
		
		planNames.add("个性化方案");
	}

	/**
	 * The codes go in the order 16, 12, 10, 11, 13, 7, not in numeric order, so index 0 holds 16
	 * and index 5 holds 7.
	 */
	public static List<Integer> codeIds  = new ArrayList<Integer>();
	static {
		codeIds.add(ProblemCodes.code16);
		codeIds.add(ProblemCodes.code12);
		codeIds.add(ProblemCodes.code10);
		codeIds.add(ProblemCodes.code11);
		codeIds.add(ProblemCodes.code13);
		codeIds.add(ProblemCodes.code7);
	}
	
}
