/*
 * Wraps a servlet request and copies its whole body into a byte array in the constructor.
 * getInputStream and getReader can then be called any number of times, and each call returns a new
 * stream that starts at the first byte. The constructor drains the wrapped request's stream, so
 * the wrapper must be built before anything else reads the body, and the whole body stays in
 * memory.
 */
package obvatia.rest.logging;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * A request whose body is read once and kept, so that it can be read again: by the logging aspect
 * and by the controller.
 */
public class CachedBodyHttpServletRequest extends HttpServletRequestWrapper {

	private final byte[] cachedBody;

	public CachedBodyHttpServletRequest(HttpServletRequest request) throws IOException {
		super(request);
		// This consumes the wrapped request's stream, so reading the original request afterwards
		// yields no body.
		cachedBody = IOUtils.toByteArray(request.getInputStream());
	}

	@Override
	public ServletInputStream getInputStream() {
		return new CachedBodyServletInputStream(cachedBody);
	}

	@Override
	public BufferedReader getReader() {
		// The request's declared encoding is used, with UTF-8 when none is set; an unknown
		// encoding name makes Charset.forName throw.
		Charset charset = getCharacterEncoding() != null ? Charset.forName(getCharacterEncoding()) : StandardCharsets.UTF_8;
		return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(cachedBody), charset));
	}

	/**
	 * Supports blocking reads only: isReady is always true and registering a ReadListener throws.
	 */
	private static class CachedBodyServletInputStream extends ServletInputStream {

		private final ByteArrayInputStream inputStream;

		CachedBodyServletInputStream(byte[] body) {
			inputStream = new ByteArrayInputStream(body);
		}

		@Override
		public boolean isFinished() {
			// True once every byte has been read, and at once for an empty body.
			return inputStream.available() == 0;
		}

		@Override
		public boolean isReady() {
			return true;
		}

		@Override
		public void setReadListener(ReadListener readListener) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int read() {
			return inputStream.read();
		}

		@Override
		public int read(byte[] b, int off, int len) {
			return inputStream.read(b, off, len);
		}
	}
}
