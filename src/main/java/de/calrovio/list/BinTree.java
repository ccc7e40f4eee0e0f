package de.calrovio.list;

/**
 * A binary search tree of int values.
 */
public class BinTree {

	private static class Node {
		private final int fValue;
		private Node fLeft = null;
		private Node fRight = null;

		private Node(int _value) {
			fValue = _value;
		}
	}

	private final boolean fUnique;
	private Node fRoot = null;
	private int fCount = 0;

	/**
	 * @param _unique true: each value is kept once, adding it again changes nothing
	 */
	public BinTree(boolean _unique) {
		fUnique = _unique;
	}

	public void addValue(int _value) {
		fRoot = insert(fRoot, _value);
	}

	private Node insert(Node _node, int _value) {
		if (_node == null) {
			fCount++;
			return new Node(_value);
		}
		if (_value < _node.fValue) {
			_node.fLeft = insert(_node.fLeft, _value);
		} else if (!fUnique || _value != _node.fValue) {
			_node.fRight = insert(_node.fRight, _value);
		}
		return _node;
	}

	public int getCount() {
		return fCount;
	}

	/**
	 * @return the values in ascending order
	 */
	public List getAsList() {
		SinglePointerList result = new SinglePointerList();
		addInOrder(fRoot, result);
		return result;
	}

	private void addInOrder(Node _node, SinglePointerList _list) {
		if (_node != null) {
			addInOrder(_node.fLeft, _list);
			_list.add(_node.fValue);
			addInOrder(_node.fRight, _list);
		}
	}
}
