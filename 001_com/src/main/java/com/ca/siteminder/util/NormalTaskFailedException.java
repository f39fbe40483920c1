package com.ca.siteminder.util;

/**
 * A task stopped for an expected reason, such as a missing file; its message is shown to the user.
 */
public class NormalTaskFailedException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public NormalTaskFailedException(String msg)
	{
		super(msg);
	}

	public NormalTaskFailedException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
