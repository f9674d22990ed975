package portal;

import com.liferay.portal.kernel.captcha.CaptchaTextException;
import com.liferay.portal.kernel.util.PortalUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;

import javax.imageio.ImageIO;
import javax.portlet.PortletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Liferay Portal stand-in: the captcha. Serving the image draws a new random text into a PNG and
 * keeps the text in the HTTP session, under the namespace of the request's portletId parameter
 * (plain CAPTCHA_TEXT without one); a check passes when the captchaText parameter is the text kept
 * under the checking portlet's namespace, and then forgets it.
 */
public class Captcha {

	public static final String CAPTCHA_TEXT = "CAPTCHA_TEXT";

	public void serveImage(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
		throws IOException {

		StringBuilder text = new StringBuilder();

		for (int i = 0; i < 5; i++) {
			text.append("abcdefghkmnpqrstuvwxyz23456789".charAt(_random.nextInt(30)));
		}

		String portletId = httpServletRequest.getParameter("portletId");

		httpServletRequest.getSession().setAttribute(
			(portletId == null) ? CAPTCHA_TEXT : key(portletId), text.toString());

		BufferedImage image = new BufferedImage(150, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();

		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, 150, 50);
		graphics.setColor(Color.DARK_GRAY);
		graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
		graphics.drawString(text.toString(), 15, 37);
		graphics.dispose();

		httpServletResponse.setContentType("image/png");
		ImageIO.write(image, "png", httpServletResponse.getOutputStream());
	}

	public void check(PortletRequest portletRequest) throws CaptchaTextException {
		HttpSession httpSession = PortalUtil.getHttpServletRequest(portletRequest).getSession();
		String key = key(PortalUtil.getPortletId(portletRequest));
		Object text = httpSession.getAttribute(key);

		if ((text == null) || !text.equals(portletRequest.getParameter("captchaText"))) {
			throw new CaptchaTextException();
		}

		httpSession.removeAttribute(key);
	}

	/**
	 * The session attribute that keeps the text served for the portlet.
	 */
	public static String key(String portletId) {
		return "_" + portletId + "_" + CAPTCHA_TEXT;
	}

	private final SecureRandom _random = new SecureRandom();

}
