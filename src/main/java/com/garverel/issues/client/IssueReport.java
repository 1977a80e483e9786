/*
 * Builds one multipart form and posts it to a support endpoint, holding the user's details and
 * diagnostic attachments. Each setter stores a named text parameter. Each include method turns a
 * report element's content into a named part of the same MultipartFormAgent, which lives as long
 * as the report. Nothing is sent until send, so every parameter and part must be added before
 * calling it.
 */
package com.garverel.issues.client;

import com.garverel.issues.client.elements.ArchiveReportElement;
import com.garverel.issues.client.elements.ConnectivityReportElement;
import com.garverel.issues.client.elements.ConsoleReportElement;
import com.garverel.issues.client.elements.DirectoryListingReportElement;
import com.garverel.issues.client.elements.InstalledAppsReportElement;
import com.garverel.issues.client.elements.NetworkReportElement;
import com.garverel.issues.client.elements.ReportElement;
import com.garverel.issues.client.elements.WindowsServicesReportElement;
import com.garverel.issues.client.form.Attachment;
import com.garverel.issues.client.form.MultipartFormAgent;

import java.io.File;
import java.io.IOException;

/**
 * This class provides the ability to collect some data on the system and sends
 * this data through HTTP to the support team.
 * 
 */
public class IssueReport {
    /**
     * The single form that every setter and include method writes into and that send transmits.
     */
    private final MultipartFormAgent form;

    public IssueReport() {
        // Default endpoint used when no URL is supplied; the system property issue.report.url
        // points it at another server.
        this(System.getProperty("issue.report.url", "https://support.vendor.example/action/issueReport"));
    }

    /**
     * The endpoint goes straight to the form agent, and no request is made here.
     */
    public IssueReport(String endpoint) {
        form = new MultipartFormAgent(endpoint);
    }

    public void setProduct(String product) {
        form.addParameter("product", product);
    }

    public void setDescription(String description) {
        form.addParameter("description", description);
    }

    /**
     * The form keys differ from the method names: this field goes out as "prenom", and last name,
     * license and language go out as "nom", "licence" and "langue".
     */
    public void setFirstName(String firstname) {
        form.addParameter("prenom", firstname);
    }

    public void setLastName(String lastname) {
        form.addParameter("nom", lastname);
    }

    public void setEmail(String email) {
        form.addParameter("email", email);
    }

    public void setLicense(String license) {
        form.addParameter("licence", license);
    }

    public void setLanguage(String language) {
        form.addParameter("langue", language);
    }

    /**
     * Always adds logs.zip, built from the install directory with the given pattern string, and
     * adds console.zip only when os.name contains "Mac". For example, "Mac OS X" matches and
     * "Windows 10" does not.
     */
    public void includeLogFiles(File installDirectory) throws IOException {
        boolean isMac = System.getProperty("os.name").contains("Mac");
        addElement("logs.zip", new ArchiveReportElement("logs", installDirectory, "*.log,license.key"));

        if (isMac) {
            addElement("console.zip", new ConsoleReportElement());
        }
    }

    /**
     * The database archive uses only the given data directory; the caller decides whether it is
     * included.
     */
    public void includeDatabase(File dataDirectory) throws IOException {
        addElement("database.zip", new ArchiveReportElement("database", dataDirectory, "hello.*"));
    }

    /**
     * Adds two text parts, connectivity.txt and network.txt, each collected at the moment it is
     * added.
     */
    public void includeNetworkInfo() throws IOException {
        addElement("connectivity.txt", new ConnectivityReportElement());
        addElement("network.txt", new NetworkReportElement());
    }

    public void includeDirectoryListing(String filename, File directory) throws IOException {
        // The ".gz" suffix is appended to the caller's name, so "installdir" becomes the part
        // "installdir.gz".
        addElement(filename + ".gz", new DirectoryListingReportElement(directory));
    }

    /**
     * Adds nothing and raises nothing when os.name does not contain "Windows".
     */
    public void includeApplicationsAndServices() throws IOException {
        boolean isWindows = System.getProperty("os.name").contains("Windows");

        if (isWindows) {
            addElement("applications.txt", new InstalledAppsReportElement());
            addElement("services.txt", new WindowsServicesReportElement());
        }
    }

    /**
     * Ready-made attachments go to the form unchanged, with no content collected here.
     */
    public void addElement(String name, Attachment attachment) {
        form.addParameter(name, attachment);
    }

    /**
     * Content is read immediately through getContent, so a collection failure is thrown while the
     * element is being included, not later during send.
     */
    private void addElement(String name, ReportElement element) throws IOException {
        form.addParameter(name, element.getContent());
    }

    /**
     * Posts everything accumulated so far, and any transport failure propagates as IOException.
     */
    public void send() throws IOException {
        form.send();
    }
}
