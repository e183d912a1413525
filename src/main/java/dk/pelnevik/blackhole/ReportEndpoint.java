/*
 * Endpoint typed to Report and Void, which ReportSender uses to get a transport for reports.
 */
package dk.pelnevik.blackhole;

import dk.pelnevik.transport.Endpoint;

public class ReportEndpoint implements Endpoint<Report, Void> {

}
