/*
 * Lists the HTTP methods an AppLink task can use.
 */
package net.cp.applink;

public enum AppLinkTask$Verb {
    GET, POST
}
