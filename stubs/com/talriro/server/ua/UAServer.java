// Stand-in for the UA permission server, which no registry serves: a plain in-process server
// that answers the calls this project makes from a small data file (stubs/ua-server-data.properties
// or the file named by the system property ua.stub.data; the file itself describes its layout).
// Passwords arrive encrypted by the client and are compared with the stored ones encrypted the
// same way. Password changes and sessions are kept in memory only.
package com.talriro.server.ua;

import com.talriro.caps.exceptions.ApplicationException;
import com.talriro.caps.types.long_sequenceHolder;
import com.talriro.caps.types.short_sequenceHolder;
import com.talriro.caps.types.string_sequenceHolder;
import com.talriro.ua.Encryption;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ShortHolder;
import org.omg.CORBA.StringHolder;

public class UAServer {

    private static final String TALRIRO = "talriRo";
    private static final String IBM = "ibm_siview";

    private static final short WC_AUTHORIZE = -186;
    private static final short AP_PASSWORD_FOUND_IN_DICTIONARY = 32;
    private static final short AP_PASSWORD_NOT_DIFFERENT = 33;

    private static final class Policy {
        int id;
        String[] fields; // name, expiry days, warning days, force change, min length,
                         // digit, upper/lower, special, not in dictionary, different, failures

        int number(int index) {
            return Integer.parseInt(fields[index].trim());
        }

        String flag(int index) {
            return fields[index].trim();
        }
    }

    private static final class UserRecord {
        String name;
        String plainPassword;     // as in the data file; null once the password was changed
        String encryptedPassword; // talriRo form
        List<String> history = new ArrayList<>();
        int division;
        int policy;
        boolean disabled;
        boolean mustChange;
        Integer expiresInDays;
        // object -> division -> symbols
        Map<String, Map<Integer, List<String>>> permissions = new TreeMap<>();
    }

    private final Map<Integer, String> divisions = new TreeMap<>();
    private final Map<String, List<String>> permissionObjects = new TreeMap<>();
    private final Map<Integer, Policy> policies = new TreeMap<>();
    private final List<String> dictionary = new ArrayList<>();
    private final Map<String, UserRecord> users = new TreeMap<>();
    private final Set<String> sessions = new HashSet<>();

    UAServer(String dataFile) {
        Properties data = new Properties();
        try (InputStream in = new FileInputStream(dataFile)) {
            data.load(in);
            for (String key : data.stringPropertyNames()) {
                String value = data.getProperty(key).trim();
                if (key.startsWith("division.")) {
                    divisions.put(Integer.valueOf(key.substring(9)), value);
                }
                else if (key.startsWith("object.")) {
                    permissionObjects.put(key.substring(7), List.of(value.split("\\s*,\\s*")));
                }
                else if (key.startsWith("policy.")) {
                    Policy policy = new Policy();
                    policy.id = Integer.parseInt(key.substring(7));
                    policy.fields = value.split(",");
                    policies.put(policy.id, policy);
                }
                else if (key.equals("dictionary")) {
                    dictionary.addAll(List.of(value.split("\\s*,\\s*")));
                }
                else if (key.startsWith("user.")) {
                    int dot = key.lastIndexOf('.');
                    readUserField(users.computeIfAbsent(key.substring(5, dot), this::newUser),
                            key.substring(dot + 1), value);
                }
            }
        }
        catch (IOException | RuntimeException e) {
            throw new COMM_FAILURE("UA server data " + dataFile + " cannot be read: " + e);
        }
    }

    private UserRecord newUser(String name) {
        UserRecord user = new UserRecord();
        user.name = name;
        return user;
    }

    private void readUserField(UserRecord user, String field, String value) {
        switch (field) {
        case "password":
            user.plainPassword = value;
            user.encryptedPassword = Encryption.encrypt(value, TALRIRO);
            user.history.add(user.encryptedPassword);
            break;
        case "division":
            user.division = Integer.parseInt(value);
            break;
        case "policy":
            user.policy = Integer.parseInt(value);
            break;
        case "disabled":
            user.disabled = Boolean.parseBoolean(value);
            break;
        case "mustChange":
            user.mustChange = Boolean.parseBoolean(value);
            break;
        case "expiresInDays":
            user.expiresInDays = Integer.valueOf(value);
            break;
        case "permissions":
            // object:division:symbol,symbol;object:division:symbol
            for (String entry : value.split("\\s*;\\s*")) {
                String[] parts = entry.split(":");
                user.permissions.computeIfAbsent(parts[0], k -> new TreeMap<>())
                    .put(Integer.valueOf(parts[1]), List.of(parts[2].split("\\s*,\\s*")));
            }
            break;
        default:
            throw new IllegalArgumentException("unknown user field " + field);
        }
    }

    /** Compares a password sent by the client with the stored one, encrypted the same way. */
    private static boolean passwordMatches(UserRecord user, String sent, String algorithm) {
        if (sent == null) {
            return false;
        }
        boolean talriro = sent.equals(user.encryptedPassword);
        boolean ibm = user.plainPassword != null
            && sent.equals(Encryption.encrypt(user.plainPassword, IBM));
        if (TALRIRO.equals(algorithm)) {
            return talriro;
        }
        if (IBM.equals(algorithm)) {
            return ibm;
        }
        return talriro || ibm;
    }

    private short loginStatus(UserRecord user, String password, String algorithm) {
        if (user == null) {
            return 2;
        }
        if (!passwordMatches(user, password, algorithm)) {
            return 3;
        }
        if (user.disabled) {
            return 7;
        }
        if (user.mustChange) {
            return 5;
        }
        if (user.expiresInDays != null && user.expiresInDays < 0) {
            return 6;
        }
        Policy policy = policies.get(user.policy);
        if (user.expiresInDays != null && policy != null && user.expiresInDays <= policy.number(2)) {
            return 4;
        }
        return 1;
    }

    private static ApplicationException error(short aplerr, String text) {
        return new ApplicationException(WC_AUTHORIZE, aplerr, (short) 0, new String[] {text});
    }

    private UserRecord authorize(String loginName, String password) throws ApplicationException {
        UserRecord user = users.get(loginName);
        if (user == null) {
            throw error((short) 0, "Unknown User " + loginName);
        }
        if (!passwordMatches(user, password, null)) {
            throw error((short) 0, "Wrong Password for " + loginName);
        }
        return user;
    }

    /** Fills the permission matrix of a user (none for null) in the layout the client reads. */
    private void fillPermissions(UserRecord user, ShortHolder count_permobj,
            ShortHolder count_division_tot, ShortHolder count_symbol_tot, IntHolder default_division,
            string_sequenceHolder object_id, short_sequenceHolder count_division,
            long_sequenceHolder division_id, short_sequenceHolder count_symbol,
            string_sequenceHolder symbol) {
        List<String> objects = new ArrayList<>();
        List<Short> divisionsPerObject = new ArrayList<>();
        List<Integer> divisionIds = new ArrayList<>();
        List<Short> symbolsPerDivision = new ArrayList<>();
        List<String> symbols = new ArrayList<>();
        if (user != null) {
            for (Map.Entry<String, Map<Integer, List<String>>> object : user.permissions.entrySet()) {
                objects.add(object.getKey());
                divisionsPerObject.add((short) object.getValue().size());
                for (Map.Entry<Integer, List<String>> division : object.getValue().entrySet()) {
                    divisionIds.add(division.getKey());
                    symbolsPerDivision.add((short) division.getValue().size());
                    symbols.addAll(division.getValue());
                }
            }
        }
        count_permobj.value = (short) objects.size();
        count_division_tot.value = (short) divisionIds.size();
        count_symbol_tot.value = (short) symbols.size();
        default_division.value = user == null ? 0 : user.division;
        object_id.value = objects.toArray(new String[0]);
        count_division.value = shorts(divisionsPerObject);
        division_id.value = divisionIds.stream().mapToInt(Integer::intValue).toArray();
        count_symbol.value = shorts(symbolsPerDivision);
        symbol.value = symbols.toArray(new String[0]);
    }

    private static short[] shorts(List<Short> list) {
        short[] result = new short[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    private void login(String algorithm, StringHolder login_name, String password,
            ShortHolder count_permobj, ShortHolder count_division_tot, ShortHolder count_symbol_tot,
            ShortHolder status_of_user, IntHolder default_division, string_sequenceHolder object_id,
            short_sequenceHolder count_division, long_sequenceHolder division_id,
            short_sequenceHolder count_symbol, string_sequenceHolder symbol) {
        UserRecord user = users.get(login_name.value);
        status_of_user.value = loginStatus(user, password, algorithm);
        boolean loggedIn = status_of_user.value == 1 || status_of_user.value == 4;
        if (loggedIn) {
            sessions.add(user.name);
        }
        fillPermissions(loggedIn ? user : null, count_permobj, count_division_tot, count_symbol_tot,
                default_division, object_id, count_division, division_id, count_symbol, symbol);
    }

    public synchronized void i_login3(StringHolder login_name, String password,
            String application_name, ShortHolder count_permobj, ShortHolder count_division_tot,
            ShortHolder count_symbol_tot, ShortHolder status_of_user, IntHolder default_division,
            string_sequenceHolder object_id, short_sequenceHolder count_division,
            long_sequenceHolder division_id, short_sequenceHolder count_symbol,
            string_sequenceHolder symbol) throws ApplicationException {
        login(TALRIRO, login_name, password, count_permobj, count_division_tot, count_symbol_tot,
                status_of_user, default_division, object_id, count_division, division_id,
                count_symbol, symbol);
    }

    /** Login from a foreign system, whose passwords come ibm_siview-encrypted. */
    public synchronized void rme_i_login(StringHolder login_name, String password,
            ShortHolder count_permobj, ShortHolder count_division_tot, ShortHolder count_symbol_tot,
            ShortHolder status_of_user, IntHolder default_division, string_sequenceHolder object_id,
            short_sequenceHolder count_division, long_sequenceHolder division_id,
            short_sequenceHolder count_symbol, string_sequenceHolder symbol)
            throws ApplicationException {
        login(IBM, login_name, password, count_permobj, count_division_tot, count_symbol_tot,
                status_of_user, default_division, object_id, count_division, division_id,
                count_symbol, symbol);
    }

    /** The permissions of a user by name alone, for a user already authenticated elsewhere. */
    public synchronized void i_usrperms(StringHolder login_name, ShortHolder count_permobj,
            ShortHolder count_division_tot, ShortHolder count_symbol_tot, ShortHolder status_of_user,
            IntHolder default_division, string_sequenceHolder object_id,
            short_sequenceHolder count_division, long_sequenceHolder division_id,
            short_sequenceHolder count_symbol, string_sequenceHolder symbol)
            throws ApplicationException {
        UserRecord user = users.get(login_name.value);
        status_of_user.value = (short) (user == null ? 2 : 1);
        if (user != null) {
            sessions.add(user.name);
        }
        fillPermissions(user, count_permobj, count_division_tot, count_symbol_tot,
                default_division, object_id, count_division, division_id, count_symbol, symbol);
    }

    public synchronized void i_perm_obj(ShortHolder count_object, ShortHolder count_symbol_tot,
            string_sequenceHolder object_id, short_sequenceHolder count_symbol,
            string_sequenceHolder symbol) throws ApplicationException {
        List<Short> symbolsPerObject = new ArrayList<>();
        List<String> symbols = new ArrayList<>();
        for (List<String> objectSymbols : permissionObjects.values()) {
            symbolsPerObject.add((short) objectSymbols.size());
            symbols.addAll(objectSymbols);
        }
        count_object.value = (short) permissionObjects.size();
        count_symbol_tot.value = (short) symbols.size();
        object_id.value = permissionObjects.keySet().toArray(new String[0]);
        count_symbol.value = shorts(symbolsPerObject);
        symbol.value = symbols.toArray(new String[0]);
    }

    public synchronized void i_div(String st_action, ShortHolder count_division,
            long_sequenceHolder division_id, string_sequenceHolder division_name)
            throws ApplicationException {
        count_division.value = (short) divisions.size();
        division_id.value = divisions.keySet().stream().mapToInt(Integer::intValue).toArray();
        division_name.value = divisions.values().toArray(new String[0]);
    }

    public synchronized void a_usr(String st_action, ShortHolder count_user, String std_password,
            String std_login_name, string_sequenceHolder login_name, string_sequenceHolder password,
            string_sequenceHolder description, string_sequenceHolder user_name_edit,
            long_sequenceHolder dat) throws ApplicationException {
        authorize(std_login_name, std_password);
        if (!"READ".equals(st_action)) {
            throw error((short) 0, "Action " + st_action + " is not served");
        }
        int n = users.size();
        count_user.value = (short) n;
        login_name.value = users.keySet().toArray(new String[0]);
        password.value = users.values().stream().map(u -> u.encryptedPassword).toArray(String[]::new);
        description.value = new String[n];
        user_name_edit.value = new String[n];
        java.util.Arrays.fill(description.value, "");
        java.util.Arrays.fill(user_name_edit.value, "");
        dat.value = new int[n];
    }

    public synchronized void a_usr3(String st_action, ShortHolder count_user, String std_password,
            String std_login_name, string_sequenceHolder login_name, string_sequenceHolder password,
            string_sequenceHolder description, string_sequenceHolder user_name_edit,
            long_sequenceHolder dat, long_sequenceHolder default_division,
            string_sequenceHolder email, string_sequenceHolder phone_number,
            string_sequenceHolder first_name, string_sequenceHolder last_name,
            long_sequenceHolder p_id, long_sequenceHolder p_expires,
            string_sequenceHolder acc_disabled, string_sequenceHolder p_chg_next_login,
            long_sequenceHolder last_login) throws ApplicationException {
        if ("READ".equals(st_action)) {
            a_usr(st_action, count_user, std_password, std_login_name, login_name, password,
                    description, user_name_edit, dat);
            List<UserRecord> all = new ArrayList<>(users.values());
            int n = all.size();
            email.value = description.value.clone();
            phone_number.value = description.value.clone();
            first_name.value = description.value.clone();
            last_name.value = description.value.clone();
            default_division.value = all.stream().mapToInt(u -> u.division).toArray();
            p_id.value = all.stream().mapToInt(u -> u.policy).toArray();
            p_expires.value = all.stream()
                .mapToInt(u -> u.expiresInDays == null ? 0 : u.expiresInDays).toArray();
            acc_disabled.value = all.stream().map(u -> u.disabled ? "Y" : "N").toArray(String[]::new);
            p_chg_next_login.value = all.stream().map(u -> u.mustChange ? "Y" : "N")
                .toArray(String[]::new);
            last_login.value = new int[n];
        }
        else if ("WRITE".equals(st_action)) {
            authorize(std_login_name, std_password);
            for (int i = 0; i < count_user.value; i++) {
                UserRecord user = users.get(login_name.value[i]);
                if (user == null) {
                    throw error((short) 0, "Unknown User " + login_name.value[i]);
                }
                String newPassword = password.value[i];
                Policy policy = policies.get(p_id.value[i]);
                if (policy != null && policy.flag(8).equalsIgnoreCase("Y")
                    && dictionary.stream().anyMatch(w -> Encryption.encrypt(w, TALRIRO).equals(newPassword))) {
                    throw error(AP_PASSWORD_FOUND_IN_DICTIONARY, "Password found in dictionary");
                }
                int different = policy == null ? 0 : policy.number(9);
                List<String> recent = user.history.subList(Math.max(0, user.history.size() - different),
                        user.history.size());
                if (recent.contains(newPassword)) {
                    throw error(AP_PASSWORD_NOT_DIFFERENT, "Password used recently");
                }
                if (!newPassword.equals(user.encryptedPassword)) {
                    user.plainPassword = null;
                    user.encryptedPassword = newPassword;
                    user.history.add(newPassword);
                }
                user.division = default_division.value[i];
                user.policy = p_id.value[i];
                user.disabled = "Y".equalsIgnoreCase(acc_disabled.value[i]);
                user.mustChange = "Y".equalsIgnoreCase(p_chg_next_login.value[i]);
                user.expiresInDays = policy == null || policy.number(1) == 0 ? null : policy.number(1);
            }
        }
        else {
            authorize(std_login_name, std_password);
            throw error((short) 0, "Action " + st_action + " is not served");
        }
    }

    public synchronized void i_select_policy(IntHolder recnum_long, String std_password,
            String std_login_name, long_sequenceHolder p_id, string_sequenceHolder p_name,
            long_sequenceHolder p_exp_num_d, long_sequenceHolder p_exp_rem_num_d,
            long_sequenceHolder p_exp_force_chg, long_sequenceHolder min_p_length,
            string_sequenceHolder p_cont_digit, string_sequenceHolder p_cont_up_low,
            string_sequenceHolder p_cont_spec_char, string_sequenceHolder p_not_in_dict,
            long_sequenceHolder p_different, long_sequenceHolder p_failure)
            throws ApplicationException {
        authorize(std_login_name, std_password);
        List<Policy> all = new ArrayList<>(policies.values());
        recnum_long.value = all.size();
        p_id.value = all.stream().mapToInt(p -> p.id).toArray();
        p_name.value = all.stream().map(p -> p.flag(0)).toArray(String[]::new);
        p_exp_num_d.value = all.stream().mapToInt(p -> p.number(1)).toArray();
        p_exp_rem_num_d.value = all.stream().mapToInt(p -> p.number(2)).toArray();
        p_exp_force_chg.value = all.stream().mapToInt(p -> p.number(3)).toArray();
        min_p_length.value = all.stream().mapToInt(p -> p.number(4)).toArray();
        p_cont_digit.value = all.stream().map(p -> p.flag(5)).toArray(String[]::new);
        p_cont_up_low.value = all.stream().map(p -> p.flag(6)).toArray(String[]::new);
        p_cont_spec_char.value = all.stream().map(p -> p.flag(7)).toArray(String[]::new);
        p_not_in_dict.value = all.stream().map(p -> p.flag(8)).toArray(String[]::new);
        p_different.value = all.stream().mapToInt(p -> p.number(9)).toArray();
        p_failure.value = all.stream().mapToInt(p -> p.number(10)).toArray();
    }

    /** Answers 1 for a right password with that permission, 2 and 3 as at login, else 0. */
    public synchronized void i_flogin(String login_name, String password, String object_id,
            int division_id, String symbol, ShortHolder status_of_user) throws ApplicationException {
        UserRecord user = users.get(login_name);
        if (user == null) {
            status_of_user.value = 2;
        }
        else if (!passwordMatches(user, password, null)) {
            status_of_user.value = 3;
        }
        else {
            List<String> symbols = user.permissions.getOrDefault(object_id, Map.of()).get(division_id);
            status_of_user.value = (short) (symbols != null && symbols.contains(symbol) ? 1 : 0);
        }
    }

    /** Ends the user's session; a user without one is refused. */
    public synchronized void w_logout(String login_name) throws ApplicationException {
        if (!sessions.remove(login_name)) {
            throw error((short) 0, "User " + login_name + " is not logged in");
        }
    }
}
