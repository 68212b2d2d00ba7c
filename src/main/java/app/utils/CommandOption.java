/*
 * Holds an option name plus an optional argument, compares and hashes on both, and prints as name
 * or name=argument. registerConverters installs OptionConverter in an XStream instance and aliases
 * this class as Option.
 */
package app.utils;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;

import java.util.Objects;

public final class CommandOption {
	
	/**
	 * Package-visible so OptionXmlConverter can set name and argument directly while reading.
	 */
	String name;
	String argument;
	
	public CommandOption(String name, String argument) {
		this.name = name;
		this.argument = argument;
	}
	
	public CommandOption(String name) {
		this(name, null);
	}
	
	/**
	 * Used by XStream to inject data into the object.
	 */
	public CommandOption() {
	}
	
	public boolean hasArgument() {
		// An empty argument still counts as present here, even though toString leaves it out.
		return argument != null;
	}
	
	public String getName() {
		return name;
	}
	
	public String getArgument() {
		return argument;
	}
	
	@Override
	public String toString() {
		// Name "limit" with argument "10" prints limit=10; a null or empty argument prints just
		// limit.
		return name + (Strings.isNullOrEmpty(argument) ? "" : "=" + argument);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CommandOption)) {
			return false;
		}
		CommandOption that = (CommandOption) obj;
		return Objects.equals(this.name, that.name) && Objects.equals(this.argument, that.argument);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(name, argument);
	}

	public static void registerConverters(XStream stream){
		stream.registerConverter(new OptionConverter());
		stream.aliasType("Option", CommandOption.class);
	}
}
