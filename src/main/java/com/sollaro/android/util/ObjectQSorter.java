/*
 * Sorts Vectors of ISortable elements by copying them into an array, running an in-place quicksort
 * on the array and writing the result back into the Vector. Three quicksort variants order by a
 * String key, by a double key chosen by a preference key, or by a float key chosen by a sub type.
 * Each variant uses a direction-aware comparison helper. The range overloads sort only the
 * elements strictly between two indices and reinsert them in reverse, which is why they sort in
 * the opposite direction first.
 */
package com.sollaro.android.util;

import java.util.Vector;

/**
 * Collection of quicksort algorithms for sorting lists of ISortable objects.
 */
public class ObjectQSorter {

	/**
	 * Sorts a given list of objects.
	 *
	 * The list must contain only those elements with ISortable
	 * implemented. The method throws an exception if it comes
	 * across an object that is not in ISortable type.
	 *
	 * @param source
	 * @param asc true if objects should be sorted in ascending order
	 */
	public static void sort(Vector source, boolean asc, int sub_type)
	{
		// The whole Vector is replaced; an empty Vector gives size 0, and quickSort is then called
		// with right = -1 and returns at once.
		int size = source.size();
		Object[] objects = new Object[size];

		for (int i=0; i<size; i++)
		{
			objects[i] = source.elementAt(i);
		}
		quickSort(objects, 0, size-1, asc, sub_type);

		source.removeAllElements();
		for (int i=0;i<size;i++)
		{
			source.addElement(objects[i]);
		}
	}

	public static void sortByDoubleValue(Vector source, boolean asc, String pref_key)
	{
		int size = source.size();
		Object[] objects = new Object[size];

		for (int i=0; i<size; i++)
		{
			objects[i] = source.elementAt(i);
		}
		quickSortByDouble(objects, 0, size-1, asc, pref_key);

		source.removeAllElements();
		for (int i=0;i<size;i++)
		{
			source.addElement(objects[i]);
		}
	}

    public static void sortByFloatValue(Vector source, boolean asc, int sub_type)
    {
        int size = source.size();
        Object[] objects = new Object[size];

        for (int i=0; i<size; i++)
        {
            objects[i] = source.elementAt(i);
        }
		try{
        quickSortByFloat(objects, 0, size-1, asc, sub_type);
		}catch (Exception e){
			// sorting errors are ignored, the list keeps its elements
		}

        source.removeAllElements();
        for (int i=0;i<size;i++)
        {
            source.addElement(objects[i]);
        }
    }

	public static void sort(Vector source, boolean asc, int sub_type, int s, int e)
	{
		// Both ends are exclusive: with s = 2 and e = 6, size is 3 and the elements at indices 3,
		// 4 and 5 are sorted.
		int size = e - s - 1;
		if(size < 1)
			return;

		Object[] objects = new Object[size];

		for (int i=0; i<size; i++)
		{
			objects[i] = source.elementAt(s + 1 + i);
		}
		// Sorted against asc because the insert loop below puts each element at s + 1, ahead of
		// the previous one, which reverses the array. Sorting descending and then reversing gives
		// ascending, with equal keys in reversed order.
		quickSort(objects, 0, size-1, !asc, sub_type);

		for (int i=0; i< size; i++)
		{
			source.removeElementAt(s+1);
		}

		for (int i=0;i< size; i++)
		{
			source.insertElementAt(objects[i], s + 1);
		}
	}

    public static void sortByFloat(Vector source, boolean asc, int sub_type, int s, int e)
    {
        int size = e - s - 1;
        // Unlike sort, size 0 is not rejected here. Every loop then runs zero times and
        // quickSortByFloat gets right = -1, so the Vector is unchanged.
        if(size < 0)
            return;

        Object[] objects = new Object[size];

        for (int i=0; i<size; i++)
        {
            objects[i] = source.elementAt(s + 1 + i);
        }
        quickSortByFloat(objects, 0, size-1, !asc, sub_type);

        for (int i=0; i< size; i++)
        {
            source.removeElementAt(s+1);
        }

        for (int i=0;i< size; i++)
        {
            source.insertElementAt(objects[i], s + 1);
        }
    }

    // Quicksort implementation
    public static void sort(Vector source, int sub_type)
    {
	    sort(source, true, sub_type);
    }

    /**
     * Partitions around the key of the middle element: i skips elements that belong before the
     * pivot, j skips those that belong after it, and out-of-place pairs are swapped until the
     * pointers cross. Each side is then sorted recursively. Example with ascending keys B, C, A:
     * the pivot is C, i stops at C and j stops at A. They swap to give B, A, C, then only the left
     * part B, A is sorted next.
     */
    private static void quickSort(Object[] list, int left, int right, boolean asc, int sub_type)
    {
        if (right > left)
        {
            // An element that is not ISortable throws ClassCastException here, and a null sort key
            // throws NullPointerException in compareTo.
            String pivot = ((ISortable)list[( left + right ) / 2]).getSortKey(sub_type);
            int i = left;
            int j = right;
            while ( i <= j )
            {
                while( i < right && greater( pivot, ((ISortable)list[i]).getSortKey(sub_type), asc ) )
                {
                    i++;
                }

                while( j > left && greater( ((ISortable)list[j]).getSortKey(sub_type), pivot, asc ) )
                {
                    j--;
                }

                if ( i <= j )
                {
                    ObjectQSorter.swap( list, i, j );
                    i++;
                    j--;
                }
            }

            if ( left < j )
            {
                quickSort( list, left, j, asc, sub_type );
            }
            if ( i < right )
            {
                quickSort( list, i, right, asc, sub_type );
            }
        }
    }

	private static void quickSortByDouble(Object[] list, int left, int right, boolean asc, String key)
	{
		if (right > left)
		{
			double pivot = ((ISortable)list[( left + right ) / 2]).getFloatSortKey(key);
			int i = left;
			int j = right;
			while ( i <= j )
			{
				while( i < right && greaterDouble( pivot, ((ISortable)list[i]).getFloatSortKey(key), asc ) )
				{
					i++;
				}

				while( j > left && greaterDouble( ((ISortable)list[j]).getFloatSortKey(key), pivot, asc ) )
				{
					j--;
				}

				if ( i <= j )
				{
					ObjectQSorter.swap( list, i, j );
					i++;
					j--;
				}
			}

			if ( left < j )
			{
				quickSortByDouble( list, left, j, asc, key );
			}
			if ( i < right )
			{
				quickSortByDouble( list, i, right, asc, key );
			}
		}
	}

    private static void quickSortByFloat(Object[] list, int left, int right, boolean asc, int sub_type)
    {
        if (right > left)
        {
            float pivot = ((ISortable)list[( left + right ) / 2]).getFloatSortKey(sub_type);
            int i = left;
            int j = right;
            while ( i <= j )
            {
                while( i < right && greaterFloat( pivot, ((ISortable)list[i]).getFloatSortKey(sub_type), asc ) )
                {
                    i++;
                }

                while( j > left && greaterFloat( ((ISortable)list[j]).getFloatSortKey(sub_type), pivot, asc ) )
                {
                    j--;
                }

                if ( i <= j )
                {
                    ObjectQSorter.swap( list, i, j );
                    i++;
                    j--;
                }
            }

            if ( left < j )
            {
                quickSortByFloat( list, left, j, asc, sub_type );
            }
            if ( i < right )
            {
                quickSortByFloat( list, i, right, asc, sub_type );
            }
        }
    }

    private static void swap(Object[] list, int a, int b)
    {
        Object temp = list[a];
        list[a] = list[b];
        list[b] = temp;
    }

    /**
     * Tells whether a sorts after b in the requested direction. With asc false the comparison is
     * inverted, so the quicksorts produce descending order.
     */
    private static boolean greater(String a, String b, boolean asc)
    {
	    if(asc)
		    return a.compareTo( b ) > 0;
	    else
		    return a.compareTo( b ) < 0;
    }

	/**
	 * Comparisons with NaN are false in both directions, so a scan stops at a NaN key and treats
	 * it like a key equal to the pivot.
	 */
	private static boolean greaterDouble(double a, double b, boolean asc)
	{
		if(asc)
			return a > b;
		else
			return a < b;
	}

    private static boolean greaterFloat(float a, float b, boolean asc)
    {
        if(asc)
            return a > b;
        else
            return a < b;
    }
}
