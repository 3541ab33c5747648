// Stand-in for the Easemob chat SDK's checked exception, thrown by the in-process chat service.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
