/*
 * Builds a three-level tree with a minimal subclass and checks that a line given a parent joins
 * that parent's children, that its level counts the steps up to the root, and that a null object
 * is refused.
 */
package eu.beltanix.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class ObjectTreeLineTest {

	private static class Line extends ObjectTreeLine<String, Line> {
		Line(Line parent, String object) {
			super(parent, object);
		}
	}

	@Test
	public void childrenJoinTheirParentAndLevelsCountFromTheRoot() {
		Line root = new Line(null, "root");
		Line child = new Line(root, "child");
		Line grandChild = new Line(child, "grandchild");
		assertEquals(Arrays.asList(child), root.getChildren());
		assertEquals(2, grandChild.getLevel());
		assertEquals(0, root.getLevel());
		// Clearing the returned list leaves the root with its one child, so the list handed out is
		// detached from the line's own children.
		root.getChildren().clear();
		assertEquals(1, root.getChildren().size());
		try {
			new Line(root, null);
			fail("a null object is refused");
		} catch (RuntimeException expected) {
		}
		// The refused line must not be left among root's children, even though a parent was passed
		// to it.
		assertEquals(1, root.getChildren().size());
	}
}
