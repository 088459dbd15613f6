package com.fr.data.core;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.condition.Condition;
import com.fr.data.impl.Connection;
import com.fr.data.impl.CustomDictionary;

import java.util.logging.Level;

/**
 * Reading and writing connections, dictionaries and conditions as tags carrying their class name.
 */
public class DataXMLUtils {

	private DataXMLUtils() {
	}

	/**
	 * Reads the current tag (Connection, with a class attribute) into a new connection; null
	 * when the class is missing or cannot be created.
	 */
	public static Connection readXMLConnection(XMLableReader reader) {
		Object obj = readByClass(reader);
		// Only a wrong type is logged here. A missing class attribute returns null silently; a
		// failed creation was logged in readByClass.
		if (obj != null && !(obj instanceof Connection)) {
			FRContext.getLogger().log(Level.WARNING, obj.getClass().getName() + " is not a connection.");
			return null;
		}
		return (Connection) obj;
	}

	/**
	 * Writes the connection as a Connection tag with its class name; null writes nothing.
	 */
	public static void writeXMLConnection(XMLPrintWriter writer, Connection connection) {
		writeByClass(writer, connection, "Connection");
	}

	/**
	 * Reads the current tag (Dictionary with a class attribute; an old MVList tag without one is
	 * a custom dictionary).
	 */
	public static Dictionary readXMLDictionary(XMLableReader reader) {
		// Without a class attribute the tag is read as a CustomDictionary. An empty class
		// attribute goes to readByClass and yields null.
		if (reader.getAttr("class") == null) {
			CustomDictionary dict = new CustomDictionary();
			reader.readXMLObject(dict);
			return dict;
		}
		Object obj = readByClass(reader);
		return obj instanceof Dictionary ? (Dictionary) obj : null;
	}

	public static void writeXMLDictionary(XMLPrintWriter writer, Dictionary dictionary) {
		writeByClass(writer, dictionary, "Dictionary");
	}

	/**
	 * Reads the current tag (Condition, with a class attribute) into a new condition.
	 */
	public static Condition readXMLCondition(XMLableReader reader) {
		Object obj = readByClass(reader);
		return obj instanceof Condition ? (Condition) obj : null;
	}

	/**
	 * Writes the condition as a Condition tag with its class name; null writes nothing.
	 */
	public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
		writeByClass(writer, condition, "Condition");
	}

	private static Object readByClass(XMLableReader reader) {
		String className = reader.getAttr("class");
		if (className == null || className.length() == 0) {
			return null;
		}
		Object obj;
		try {
			Class cls;
			try {
				// The ordinary class loader is tried first, then FRCoreContext. The class needs a
				// public no-arg constructor; any failure is logged and gives null.
				cls = Class.forName(className);
			} catch (ClassNotFoundException e) {
				cls = FRCoreContext.classForName(className);
			}
			obj = cls.newInstance();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, "Cannot create " + className + ": " + e.getMessage(), e);
			return null;
		}
		// Only XMLReadable objects read the tag's content; others keep their constructed defaults.
		if (obj instanceof XMLReadable) {
			reader.readXMLObject((XMLReadable) obj);
		}
		return obj;
	}

	private static void writeByClass(XMLPrintWriter writer, com.fr.base.xml.XMLWriter obj, String tag) {
		if (obj == null) {
			return;
		}
		// The runtime class name goes in "class", the attribute readByClass reads, so the same
		// subclass is recreated.
		writer.startTAG(tag).attr("class", obj.getClass().getName());
		obj.writeXML(writer);
		writer.end();
	}
}
