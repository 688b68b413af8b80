/*
 * Orders items by their sort letter string: equal letters tie, "#" sorts ahead of all others, "@"
 * after all others, and the rest compare lexicographically, so "#" < "A" < "B" < "@".
 */
package com.obtavan.gamesdk.util;

import com.obtavan.gamesdk.model.ISortModel;

import java.util.Comparator;

/**
 * 汉字排序
 *
 */
public class PinyinComparator implements Comparator<ISortModel>
{

	@Override
	public int compare(ISortModel o1, ISortModel o2)
	{
		if (o1.getSortLetters().equals(o2.getSortLetters()))
		{
			return 0;
		}
		if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#"))
		{
			return 1;
		}
		else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@"))
		{
			return -1;
		}
		else
		{
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
