/*
 * Orders SortModels by sort letter alone: "@" first, "#" last, others alphabetically. Equal
 * letters compare as 0, so the stable Collections.sort keeps their incoming order.
 */
package com.calnovan.xinleju.business.attestationcity;

import java.io.Serializable;
import java.util.Comparator;

class PinyinComparator implements Comparator<SortModel> ,Serializable{

	@Override
	public int compare(SortModel o1, SortModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if ("@".equals(o1.getSortLetters())
				|| "#".equals(o2.getSortLetters())) {
			return -1;
		} else if ("#".equals(o1.getSortLetters())
				|| "@".equals(o2.getSortLetters())) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
