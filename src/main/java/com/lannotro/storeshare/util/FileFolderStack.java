/*
 * Generic LIFO stack kept on a LinkedList, with the head as the top. top and pop throw
 * NoSuchElementException when the stack is empty.
 */
package com.lannotro.storeshare.util;

import java.util.LinkedList;

public class FileFolderStack<T> {
	private LinkedList<T> data;
	public FileFolderStack(){
		data = new LinkedList<T>();
	}
	
	public boolean isEmpty(){
		return data.isEmpty();
	}
	
	/**
	 * 查找数据是栈是否存在
	 * @param o
	 * @return
	 */
	public boolean exist(String o){
		// Matches by equals against the stored elements.
		return data.contains(o);
	}
	
	/**
	 * 查看栈顶对象
	 * @return
	 */
	public T top(){
		return data.getFirst();
	}
	
	/**
	 * 压入数据进栈顶
	 * @param element
	 */
	public void push(T element){
		data.addFirst(element);
	}
	
	/**
	 * 弹出栈顶的数据
	 * @return
	 */
	public T pop(){
		return data.removeFirst();
	}
	
	public String toString(){
		return data.toString();
	}

}
