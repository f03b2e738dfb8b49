package pico.validators;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pico.data.ValidationException;
import pico.data.Validator;

public class EmailValidator extends Validator<String> {

    /**
     * A null object fails at matcher.
     */
    @Override
    public void validate(String object) throws ValidationException {
        Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
        Matcher m = p.matcher(object);
        boolean matchfound = m.matches();

        StringTokenizer st = new StringTokenizer(object, ".");
        String lasttoken = null;
        while (st.hasMoreTokens()) {
            lasttoken = st.nextToken();
        }

        if (matchfound && lasttoken.length() >= 2
                && object.length() - 1 != lasttoken.length()) {

        } else {
            throw new ValidationException(4, "");
        }
    }

}
