/*
 * Empty public class with no fields or methods.
 */
package obdeRio;

public class PersonData {
}
