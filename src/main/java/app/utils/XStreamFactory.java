package app.utils;

import com.thoughtworks.xstream.XStream;

import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.JsonOptions;
import t3.utils.export.formatoptions.SqlOptions;
import t3.veltavio.connman.ConnectionProfile;
import t3.veltavio.connman.ConnectionProfileAlt;

/**
 * Creates the XStream used for the program's stored files, with the converters and aliases of
 * the stored classes. Besides the standard types XStream allows, only the program's own classes
 * may be read.
 */
public final class XStreamFactory {

	private XStreamFactory() {
	}

	public static XStream create() {
		XStream xstream = new XStream();
		xstream.allowTypesByWildcard(new String[] {"app.**", "t3.**"});
		CommandOption.registerConverters(xstream);
		JsonOptions.registerConverters(xstream);
		CsvOptions.registerConverters(xstream);
		SqlOptions.registerConverters(xstream);
		xstream.processAnnotations(new Class[] {ConnectionProfile.class, ConnectionProfileAlt.class});
		return xstream;
	}
}
