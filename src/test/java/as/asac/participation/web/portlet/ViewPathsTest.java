/*
 * Asserts that every view path exists as a class-path resource under /META-INF/resources: the
 * values of all public PathUtil fields, the three portlets' view-template and the main CSS and
 * JavaScript files.
 */
package as.asac.participation.web.portlet;

import static org.junit.Assert.assertNotNull;

import as.asac.participation.web.util.PathUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.portlet.GenericPortlet;
import javax.portlet.Portlet;

import org.junit.Test;

import portal.Container;
import portal.Host;

public class ViewPathsTest {

	@Test
	public void testEveryNamedViewExists() throws Exception {
		Container container = Host.startClean(new File("target/test-portal"));
		List<String> paths = new ArrayList<String>();

		for (Field field : PathUtil.class.getFields()) {
			// get(null) reads only static fields, so every public PathUtil field must be a static
			// String.
			paths.add((String)field.get(null));
		}

		for (String name : new String[] {"citizenparticipationadminweb", "citizenproposalformweb", "citizenproposalweb"}) {
			GenericPortlet portlet = (GenericPortlet)container.getService(
				Portlet.class, "(javax.portlet.name=" + name + ")");

			paths.add(portlet.getInitParameter("view-template"));
		}

		paths.add("/css/main.css");
		paths.add("/js/main.js");

		for (String path : paths) {
			assertNotNull(path, getClass().getResource("/META-INF/resources" + path));
		}
	}

}
