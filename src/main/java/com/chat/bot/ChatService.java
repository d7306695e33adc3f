package com.chat.bot;

import java.io.UnsupportedEncodingException;

public interface ChatService {

	/**
	 * start service
	 * 
	 * @param serverHost
	 *            host name
	 * @param serviceType
	 *            service type, 0 is programd, 1 is xiaoi
	 * @param listener
	 *            result listener
	 */
	public void start(String serverHost, int serviceType,
			ResultListener listener);

	/**
	 * ask service
	 * 
	 * @param sender
	 *            message sender
	 * @param question
	 *            chat keyword
	 * @param timeout
	 *            topic type of the question
	 * @return 0 is success, others are failed
	 * @throws UnsupportedEncodingException
	 */
	public int ask(String sender, String question, int timeout)
			throws UnsupportedEncodingException;

	/**
	 * set user information
	 * 
	 * @param userid
	 * @param userName
	 * @param botid
	 * @return 0 is success, -1 if the service is not started
	 */
	public int setUserInfo(String userid, String userName, String botid);

}
