package portal;

import com.liferay.mail.kernel.model.MailMessage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Liferay Portal stand-in: the mail service. Nothing leaves the machine: each mail is kept in
 * memory for the request, and appended to mail.log in the host's folder.
 */
public class Mail {

	public Mail(File directory) {
		_log = new File(directory, "mail.log");
	}

	public void sendEmail(MailMessage mailMessage) {
		String text =
			"from: " + mailMessage.getFrom() + "\nto: " + Arrays.toString(mailMessage.getTo()) + "\nsubject: " +
				mailMessage.getSubject() + "\nbody: " + mailMessage.getBody() + "\n";

		sent.add(text);

		try {
			_log.getParentFile().mkdirs();
			Files.write(
				_log.toPath(), (text + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
		}
		catch (IOException ioException) {
			throw new UncheckedIOException(ioException);
		}
	}

	public final List<String> sent = new ArrayList<String>();

	private final File _log;

}
