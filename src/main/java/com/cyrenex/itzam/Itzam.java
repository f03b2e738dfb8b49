/*
 * Central definitions for the Itzam package: a long reference marker, the version string, license
 * and about texts, and a helper that sizes a byte buffer for an Itzamable. getBufferFor allocates
 * exactly getSize() bytes and fixes big-endian order, so each object writes its fields into a
 * buffer of the length it declares. main only prints the license text followed by the about text.
 */
package com.cyrenex.itzam;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Defines constants for the Itzam package and houses the main()
 * method used to display program licensing information.
 */

public class Itzam
{
    /**
     * Kept as a long equal to -1, so comparisons against long-valued references need no cast.
     */
    public final static long ITZAM_NULL_REF = -1;

    /**
     * Compile-time constant that is spliced into LICENSE; classes compiled against VERSION,
     * LICENSE or ABOUT get the values inlined, so changing them calls for recompiling those
     * classes too.
     */
    public final static String VERSION = "2.1.1";

    /**
     * Built only from literals and VERSION, so the whole banner is itself a constant expression
     * evaluated at compile time.
     */
    public static final String LICENSE = "\n  Itzam/Java " + VERSION + "\n"  +
        "   This version of Itzam/Java is:\n\n" +
        "       Copyright 2008 Jane Doe\n" +
        "       All rights reserved.\n\n" +
        "   Older versions of Itzam/Java are:\n\n" +
        "       Copyright 2002, 2004, 2006 Jane Doe\n" +
        "       All rights reserved.\n\n" +
        "   Ancestral code, from Java and C++ books by the author, is:\n\n" +
        "       Copyright 1992, 1994, 1996, 2001 Jane Doe\n" +
        "       All rights reserved.\n\n" +
        "---------------------------------------------------------------------\n\n" +
        "   You may license Itzam/Java in one of two fashions:\n\n" +
        "   1) GNU General Public License version 3 (GPLv3)\n\n" +
        "      Itzam is free software: you can redistribute it and/or modify\n" +
        "      it under the terms of the GNU General Public License as published by\n" +
        "      the Free Software Foundation, either version 3 of the License, or\n" +
        "      (at your option) any later version.\n\n" +
        "      Itzam is distributed in the hope that it will be useful,\n" +
        "      but WITHOUT ANY WARRANTY; without even the implied warranty of\n" +
        "      MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the\n" +
        "      GNU General Public License for more details.\n\n" +
        "      You should have received a copy of the GNU General Public License\n" +
        "      along with Itzam.  If not, see <http://www.gnu.org/licenses/>.\n\n" +
        "   2) Closed-Source Proprietary License\n\n" +
        "      If your project is a closed-source software or proprietary project,\n" +
        "      GPLv3 may not be appropriate or desirable. In such cases, contact\n" +
        "      the Itzam copyright holder, and he will arrange your purchase of\n" +
        "      an appropriate license.\n\n" +
        "      The author can be contacted at:\n\n" +
        "          jane.doe@mail.example\n" +
        "          jane.doe@webmail.example\n" +
        "          http://www.sampleworks.example\n";

    /**
     * Printed after LICENSE by main; it begins with two blank lines to separate the two blocks.
     */
    public final static String ABOUT =
        "\n\n" +
        "  About Itzam/Java\n\n" +
        "  The Itzam/Java (com.cyrenex.itzam) package provides indexed\n" +
        "  access, via key objects, to variable-length records stored stored\n" +
        "  in external files.\n\n" +
        "  Itzam is \"Pure Java\", developed with Sun's Java 6 for portability,\n" +
        "  and tested with Sun JDK version 1.6.0\n\n" +
        "  Build your application around Itzam/Java, and you have a database that\n" +
        "  is 100% portable between platforms; the source code is in your\n" +
        "  hands, giving you precise control over your data's relationships and\n" +
        "  access. This is terrific for standalone applications, where an\n" +
        "  enterprise-class database is not a reasonable option.\n\n" +
        "  Jisp is a tool for people comfortable with defining database\n" +
        "  relationships \"on the metal\", as opposed to using a GUI\n" +
        "  interface to \"draw\" a database. I use enterprise-class databases,\n" +
        "  and don't for a moment believe I've replaced them with Itzam/Java.\n" +
        "  What I have done is create a tool for applications that don't lend\n" +
        "  themselves to \"heavy\" solutions like Oracle, SQL Server, or Access.\n\n" +
        "  For more information on this software package, please visit\n" +
        "  Jane's web site, Sample Works, at:\n\n" +
        "        http://www.sampleworks.example\n";

    /**
     * Gives a zero-filled buffer whose capacity is the object's declared size, so a persist() that
     * puts more than getSize() bytes overflows it.
     */
    public static ByteBuffer getBufferFor(Itzamable object)
    {
        // A negative getSize() makes allocate throw IllegalArgumentException; zero yields an empty
        // buffer.
        final ByteBuffer result = ByteBuffer.allocate(object.getSize());
        // A fixed big-endian order, whatever the host's, keeps multi-byte values portable between
        // platforms. It must be set before any multi-byte put or get.
        result.order(ByteOrder.BIG_ENDIAN);
        // Position is 0 and limit equals capacity, so the caller can put fields directly and must
        // flip before reading them back.
        return result;
    }                
    
    /**
     * Ignores its arguments and prints the license and about text as one block on standard output.
     */
    public static void main(String [] args)
    {
        System.out.println(LICENSE + ABOUT);
    }
}
