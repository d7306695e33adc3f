/*
 * Turns an HTTP response into its body text as a ResponseHandler, decoding the entity bytes with
 * the charset it declares, or UTF-8 when none is given; a response without an entity yields null.
 */
package com.calvolia.adapter.data;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

final class StringResponseHandler implements ResponseHandler {
	public String readBody(HttpResponse response) {
		HttpEntity httpEntity = response.getEntity();
		String result = null;

		if (httpEntity != null) {
			// E.g. 'text/plain; charset=GBK' decodes as GBK, while plain 'text/plain' decodes as
			// UTF-8.
			String charset = EntityUtils.getContentCharSet(httpEntity) == null ? "UTF-8" : EntityUtils.getContentCharSet(httpEntity);

			try {
				result = new String(EntityUtils.toByteArray(httpEntity), charset);
			} catch (Throwable t) {
				throw rethrow(t);
			}
		}

		return result;
	}

	public Object handleResponse(HttpResponse httpresponse) {
		return readBody(httpresponse);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so the original exception, such as an IOException from
		// reading, propagates unchanged.
		throw (T) thrown;
	}
}
