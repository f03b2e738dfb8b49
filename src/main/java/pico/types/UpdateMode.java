/*
 * Declares six update modes as plain enum constants with no behaviour attached.
 */
package pico.types;

public enum UpdateMode
{
	Auto,
	Manual,
	post,
	migrate,
	languageOnly,
	File
}
