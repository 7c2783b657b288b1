/*
 * Builds the JSON list of integrations a user may use from an XML descriptor on the classpath.
 * Each element child of the descriptor's root describes one application with service, uri,
 * licenses and types children. An application is listed only when it names at least one license
 * and the license check passes. Its types come from the descriptor with labels translated by
 * getTypeNls, or, when the descriptor lists none, from the remote service queried through
 * ENODiscoveryWrapper. The output has the form
 * {"results":[{name,label,uri,service,types:[{name,label}]}]}, and a missing descriptor or any
 * exception escaping the loop leaves an empty results array.
 */
package com.lanvebex.discovery.services;

import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkLicenseUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;
import jakarta.servlet.http.HttpServletRequest;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ENODiscoveryServices {
	private static final XLogger _trace = XLoggerFactory.getXLogger(ENODiscoveryServices.class);

    /**
     * Reports whether FrameworkLicenseUtil.checkLicenseReserved accepts the given licenses without
     * throwing; any exception it throws counts as not granted.
     */
    private static boolean checkLicenses(Context context, String[] licences) {

	    try {
		FrameworkLicenseUtil.checkLicenseReserved(context, licences);
	    } catch (Exception e) {
		e.printStackTrace();
		return false;
	    }
	    return true;
    }

    /**
     * Translates an nls key into a label. On any failure the key itself is returned. A null
     * Accept-Language keeps the context locale. Otherwise its most preferred language is used.
     */
    private static String getTypeNls(Context context, String nlsKey, String acceptLanguage) {
	String nls = nlsKey;

	try {
	    String language = context.getLocale().toString();
	    // For example "fr-CH, fr;q=0.9, en;q=0.8" parses to ranges sorted by weight, so the first
	    // range fr-ch becomes the locale string fr_CH.
	    if (acceptLanguage != null) {
		// Use the Accept-Language header's most preferred language as the language of the locale
		language = Locale.forLanguageTag(Locale.LanguageRange.parse(acceptLanguage).get(0).getRange()).toString();
	    }
	    nls = EnoviaResourceBundle.getTypeI18NString(context, nlsKey, language);
	} catch (Exception e) {
	    // fall back to the key itself
	}
	return nls;
    }

    /**
     * Parses the descriptor afresh on every call and returns the JSON list; request is passed on
     * only for the remote type query, and acceptLanguage selects the label language.
     */
    public static JsonObject getAuthorizedApplications(Context context, HttpServletRequest request, String acceptLanguage) {

	DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	Document document = null;
	JsonObjectBuilder applicationsJSON = Json.createObjectBuilder();
	JsonObject results = null;

	// Preset to an empty results array so that a missing descriptor or a parse or lookup failure
	// still returns a well-formed object.
	results = applicationsJSON.add("results", Json.createArrayBuilder()).build();
	try {
	    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

	    String integrationXML = "/resources/xml/IdeaTransfer.xml";
	    InputStream is = ENODiscoveryServices.class.getResourceAsStream(integrationXML);

	    if (is == null) {
		_trace.error(integrationXML + " file not found ");
		return results;
	    }

	    JsonArrayBuilder applicationsArray = Json.createArrayBuilder();
	    JsonObjectBuilder end = Json.createObjectBuilder();

	    document = documentBuilder.parse(is);

	    Element integrations = document.getDocumentElement();
	    NodeList applications = integrations.getChildNodes();
	    int size = applications.getLength();
	    // getChildNodes also returns text and comment nodes such as the whitespace between
	    // elements, so only element nodes are treated as applications.
	    for (int i = 0; i < size; i++) {

		if (applications.item(i).getNodeType() == Node.ELEMENT_NODE) {

		    Element application = (Element) applications.item(i);
		    _trace.debug("\n -- integration " + application.getAttribute("name"));

		    // getElementsByTagName searches all descendants and item(0) takes the first in
		    // document order; if an element is missing, the null leads to an exception on
		    // getTextContent that the outer catch turns into an empty result for every
		    // application.
		    Element service = (Element) (application.getElementsByTagName("service").item(0));
		    Element uri = (Element) (application.getElementsByTagName("uri").item(0));

		    _trace.debug("service : " + service.getTextContent());
		    _trace.debug("uri     : " + uri.getTextContent());

		    Element licensesXML = (Element) application.getElementsByTagName("licenses").item(0);

		    NodeList licensesDetails = licensesXML.getElementsByTagName("license");

		    ArrayList<String> licenses = new ArrayList<String>();
		    int licensesSize = licensesDetails.getLength();
		    for (int iLicense = 0; iLicense < licensesSize; iLicense++) {
			Element license = (Element) licensesDetails.item(iLicense);
			_trace.debug("License : " + license.getTextContent());
			licenses.add(license.getTextContent());
		    }

		    String[] integrationLicenses = licenses.toArray(new String[licenses.size()]);

		    // The short-circuit skips the license check for an application with no license
		    // entries, and such an application is never listed.
		    if (licensesSize > 0 && checkLicenses(context, integrationLicenses)) {

			// A licensed application must have a types element, even an empty one, or the same
			// null path as for service and uri empties the whole result.
			Element typesXML = (Element) application.getElementsByTagName("types").item(0);
			NodeList typesDetails = typesXML.getElementsByTagName("type");

			int typesSize = typesDetails.getLength();

			JsonArrayBuilder typeArray = Json.createArrayBuilder();
			if (typesSize > 0) {
			    for (int iType = 0; iType < typesSize; iType++) {
				Element type = (Element) typesDetails.item(iType);

				String nls = getTypeNls(context, type.getAttribute("nls"), acceptLanguage);

				_trace.debug("Type name: " + type.getAttribute("name") + " nls : " + nls);

				JsonObjectBuilder tTypeObjectBuilder = Json.createObjectBuilder();
				tTypeObjectBuilder.add("name", type.getAttribute("name"));
				tTypeObjectBuilder.add("label", nls);

				typeArray.add(tTypeObjectBuilder);
			    }
			} else {

			    // With no listed types, they are fetched from the service named by the
			    // application's uri text, mapping value to name and label to label. If that query
			    // fails, the application is listed with no types.
			    ENODiscoveryWrapper discoWrapper = new ENODiscoveryWrapper(context, request);

			    JsonObject types = discoWrapper.getSupportedTypes(uri.getTextContent(), acceptLanguage);
			    _trace.debug("Supported Types query: " + types);

			    // A null answer from the wrapper is treated as no types.
			    JsonArray jaTypList = types == null ? JsonValue.EMPTY_JSON_ARRAY : types.getJsonArray("results");

			    for (int iTypeList = 0; iTypeList < jaTypList.size(); iTypeList++) {
				JsonObject type = jaTypList.getJsonObject(iTypeList);

				JsonObjectBuilder tTypeObjectBuilder = Json.createObjectBuilder();
				// A remote entry lacking a value or label string throws, which also discards the
				// whole list through the outer catch.
				tTypeObjectBuilder.add("name", type.getString("value"));
				tTypeObjectBuilder.add("label", type.getString("label"));
				typeArray.add(tTypeObjectBuilder);
			    }
			}

			JsonObjectBuilder tApplicationObjectBuilder = Json.createObjectBuilder();
			tApplicationObjectBuilder.add("name", application.getAttribute("name"));
			tApplicationObjectBuilder.add("label",
				getTypeNls(context, application.getAttribute("nls"), acceptLanguage));
			tApplicationObjectBuilder.add("uri", uri.getTextContent());
			tApplicationObjectBuilder.add("service", service.getTextContent());
			tApplicationObjectBuilder.add("types", typeArray);
			applicationsArray.add(tApplicationObjectBuilder);
		    } else {
			_trace.debug("License(s) not granted");
		    }
		}
	    }
	    end.add("results", applicationsArray);
	    // results is replaced only here, after every application has been processed, so a failure
	    // partway through drops the applications already gathered.
	    results = end.build();
	    _trace.debug("getAuthorizedApplications returns " + results.toString());

	} catch (Exception e) {
	    e.printStackTrace();
	}
	return results;
    }
}
