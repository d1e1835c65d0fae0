/*
 * Wraps a non-null object as a tree node that knows its parent. The constructor links each new
 * node into its parent's child list, so children must be created after their parent.
 */
package eu.beltanix.commons;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectTreeLine<T, V extends ObjectTreeLine>
{
	private final T object;
	private final V parent;
	protected final List<V> children = new ArrayList<V>();

	protected ObjectTreeLine(V parent, T object)
	{
		if (object == null)
			throw new RuntimeException("constructor argument object should be specified!");
		this.object = object;
		this.parent = parent;
		if (parent != null)
			 parent.children.add(this);
	}

	public T getObject()
	{
		return object;
	}

	public int getLevel()
	{
		// Walks up the parent chain: a root is level 0, its child level 1 and a grandchild level
		// 2.
		return (parent != null ? parent.getLevel()+1 : 0);
	}

	protected V getParent()
	{
		return parent;
	}

	protected List<V> getChildren()
	{
		return new ArrayList<V>(children);
	}

}
