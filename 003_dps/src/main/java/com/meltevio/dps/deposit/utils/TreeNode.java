/*
 * Tree node that holds a file path, a sequence number and a structural flag.
 */
package com.meltevio.dps.deposit.utils;

import java.util.HashMap;
import java.util.Map;

public class TreeNode {
	/**
	 * Child nodes keyed by integer; starts empty.
	 */
	Map<Integer,TreeNode> children= new HashMap<Integer,TreeNode>();
	String filepath;
	int sequence;
	boolean isStructural;
	/**
	 * isStructural is not set here, so it stays false.
	 */
	TreeNode(String filepath, int sequence){
		this.filepath=filepath;
		this.sequence=sequence;
	}

}
