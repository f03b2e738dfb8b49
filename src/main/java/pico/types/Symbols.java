/*
 * Display constants: a child-entry line prefix and the password echo character.
 */
package pico.types;

public class Symbols {

  public static final String TREE_CHILD_LINE = " \u2514\u2500 ";   // Line
                                                                   // └─
  public static final Character PASSWORD_ECHO_CHAR = '*';          // Asterisk

}
