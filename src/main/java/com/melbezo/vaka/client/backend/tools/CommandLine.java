package com.melbezo.vaka.client.backend.tools;

/**
 * Parser for command line options. Command line should be started with '-' or
 * '/' and option name should not contains spaces. Command line options 
 * case-insensitive.
 *
 */
public class CommandLine {

    private String[] arguments = null;

    /**
     * The arguments are copied, so later changes to the caller's array do not affect parsing. A
     * null array throws here.
     */
    public CommandLine(String[] args) {
        arguments = new String[args.length];
        System.arraycopy(args, 0, arguments, 0, args.length);
    }

    /**
     * Returns true if string is Command Line option.
     * @param token string to check
     * @return true if token starts with '-' or '/' and contains no spaces
     */
    private boolean isParamToken(String token) {

        //options start with '-' or '/' and contain no spaces
        if (!(token.startsWith("-") || token.startsWith("/")) || token.contains(" ")) {
            return false;
        }
        return true;
    }

    /**
     * Find array of values for command line option.
     * @param paramName param name
     * @return values array or empty array if no values found for option. Null 
     * if no such option found.
     */
    public String[] findParam(String paramName) {
        String[] data = null;

        if (arguments != null && arguments.length != 0) {
            for (int i = 0; i < arguments.length; i++) {
                if (isParamToken(arguments[i])
                        && arguments[i].substring(1).equalsIgnoreCase(paramName)) {

                    int j = i + 1;
                    int dataCount = 0;
                    // Values are the tokens after the option, up to the next option token or the
                    // end.
                    while (j < arguments.length && !isParamToken(arguments[j])) {
                        j++;
                        dataCount++;
                    }
                    if (dataCount > 0) {
                        data = new String[dataCount];
                        for (j = i + 1; j < i + 1 + dataCount; j++) {
                            data[j - (i + 1)] = arguments[j];
                        }
                    } else {
                        data = new String[0];
                    }

                    break;
                }
            }
        }
        return data;
    }
    
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        // Every argument is followed by one space, so the result ends with a trailing space.
        for(String s : arguments){
            sb.append(s).append(" ");
        }
        return sb.toString();
    }
}
