package com.garverel.commun.collections;

import java.util.AbstractList;
import java.util.List;

/**
 * Une vue "mirroir" d'une liste avec les index inversés.
 * @param <T> le type des éléments
 */
public class ReversedList<T>
	extends AbstractList<T>
{
	/**
	 * La liste originale
	 */
	private final List<T> delegate;

	/**
	 * Constructor
	 */
	public ReversedList(List<T> list)
	{
		delegate = list;
	}

    @Override
    public void add(int index, T element)
    {
        // Inserting at view index i puts the element at delegate index size-i, so it sits just
        // after the element that view index i-1 shows, and reads back at view index i.
        delegate.add(mirrorIndex(index - 1), element);
    }

	@Override
	public T get(int index)
	{
		// View index 0 is the last delegate element: with size 5, view 1 maps to delegate 3.
		return delegate.get(mirrorIndex(index));
	}

	@Override
	public int size()
	{
		return delegate.size();
	}

	private int mirrorIndex(int index)
	{
		return delegate.size() - 1 - index;
	}

	@Override
	public void clear()
	{
		delegate.clear();
	}
}
