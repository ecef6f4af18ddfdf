/*
 * Sample class carrying the runtime Example marker for a scan to find.
 */
package br.gov.drarirel.commons.annotation.example;

@Example
public class Greeting {
}
