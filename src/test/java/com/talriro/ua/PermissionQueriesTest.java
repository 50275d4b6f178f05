package com.talriro.ua;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talriro.server.ua.ApplicationServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PermissionQueriesTest {

    static final Division SALES = new Division(1, "Sales");
    static final Division PRODUCTION = new Division(2, "Production");

    /** An application object owned by a user, as a caller of the library hands it in. */
    static IOwnedObject owned(String owner, String objectId, Division division) {
        // Owner and division can be replaced through the setters. getPermissionObject builds a new
        // PermissionObject on each call, so no instance is shared between callers.
        return new IOwnedObject() {
            private User user = new User(owner);
            private Division div = division;
            public User getOwner() { return user; }
            public void setOwner(User u) { user = u; }
            public Division getDivision() { return div; }
            public void setDivision(Division d) { div = d; }
            public PermissionObject getPermissionObject() { return new PermissionObject(objectId, null); }
        };
    }

    static boolean permitted(UserPermissionManager upm, String objectId, Division where, String symbol) {
        // new String(...) so that no comparison relies on interned literals
        return upm.isPermitted(new PermissionObject(new String(objectId), null), where,
            new Permission(new String(symbol)));
    }

    CapsUserPermissionManager cupm;

    @BeforeEach
    void logInAlice() throws Exception {
        cupm = LoginTest.manager();
        cupm.login(new User("alice"), "alice1");
    }

    @Test
    void plainObjectsFollowTheMatrix() {
        assertTrue(permitted(cupm, "Orders", SALES, "Write"));
        assertTrue(permitted(cupm, "Orders", PRODUCTION, "Read"));
        assertFalse(permitted(cupm, "Orders", PRODUCTION, "Write"));
        // Division 3 is known to the manager but gives no Orders permission, so even Read is
        // refused.
        assertFalse(permitted(cupm, "Orders", new Division(3, "Research"), "Read"));
        assertFalse(permitted(cupm, "UA_Unknown", SALES, "Read"));
    }

    @Test
    void uaUserAndGroupNeedBothServerObjects() {
        // A_USR and A_USR_DIV_GRP both READ in Sales, only A_USR has WRITE and DELETE
        assertTrue(permitted(cupm, "UA_User", SALES, "Read"));
        assertFalse(permitted(cupm, "UA_User", SALES, "Write"));
        assertFalse(permitted(cupm, "UA_User", SALES, "Delete"));
        // A_GRP and A_GRP_PERM both READ and WRITE in Sales; in Production A_GRP_PERM is missing
        assertTrue(permitted(cupm, "UA_Group", SALES, "Write"));
        assertFalse(permitted(cupm, "UA_Group", SALES, "Delete"));
        assertFalse(permitted(cupm, "UA_Group", PRODUCTION, "Read"));
    }

    @Test
    void rootObjectsAllowReadAndWriteAndChainCreateChildrenToWrite() {
        // Root objects allow Read and Write even in Production, where plain Orders Write is
        // refused.
        assertTrue(permitted(cupm, "UA_UserRoot", PRODUCTION, "Read"));
        assertTrue(permitted(cupm, "UA_GroupRoot", PRODUCTION, "Write"));
        assertFalse(permitted(cupm, "UA_UserRoot", SALES, "Delete"));
        // Create Children differs between the two roots: it is refused on UA_UserRoot and granted
        // on UA_GroupRoot below, while Delete and Rename stay refused.
        assertFalse(permitted(cupm, "UA_UserRoot", SALES, "Create Children"));
        assertTrue(permitted(cupm, "UA_GroupRoot", SALES, "Create Children"));
        assertFalse(permitted(cupm, "UA_GroupRoot", SALES, "Rename"));
    }

    @Test
    void ownerAndDivisionRulesWhenTheObjectsAreDefined() {
        // With Owner and Division defined in the data, Owner Write is allowed only in Sales and
        // Division Grant only in Production.
        assertTrue(permitted(cupm, "Owner", SALES, "Write"));
        assertFalse(permitted(cupm, "Owner", PRODUCTION, "Write"));
        assertTrue(permitted(cupm, "Division", PRODUCTION, "Grant"));
        assertFalse(permitted(cupm, "Division", SALES, "Grant"));
        assertArrayEquals(new Division[] {SALES},
            cupm.getDivisionsWherePermission(new PermissionObject("Owner", null), new Permission("Write")));
    }

    @Test
    void ownerAndDivisionRulesAreBypassedWhenTheObjectsAreNotDefined() throws Exception {
        System.setProperty(ApplicationServer.DATA_FILE_PROPERTY,
            "src/test/resources/ua-without-owner-division.properties");
        try {
            CapsUserPermissionManager other = LoginTest.manager();
            other.login(new User("alice"), "alice1");
            assertTrue(permitted(other, "Owner", PRODUCTION, "Write"));
            assertTrue(permitted(other, "Division", PRODUCTION, "Grant"));
            // Orders Read in Production is refused with this file, unlike the default data, which
            // shows the other file is in use.
            assertFalse(permitted(other, "Orders", PRODUCTION, "Read"));
            assertEquals(3, other.getDivisionsWherePermission(new PermissionObject("Division", null),
                new Permission("Write")).length);
        } finally {
            System.clearProperty(ApplicationServer.DATA_FILE_PROPERTY);
        }
    }

    @Test
    void ownedObjectsGrantTheirOwner() {
        IOwnedObject ownOrder = owned("alice", "Orders", PRODUCTION);
        IOwnedObject bobsOrder = owned("bob", "Orders", PRODUCTION);
        Permission write = new Permission("Write");
        // alice owns this order, so Write is granted in Production even though the matrix refuses
        // Orders Write there. bob's order gets no such grant.
        assertTrue(cupm.isPermitted(ownOrder, write));
        assertFalse(cupm.isPermitted(bobsOrder, write));
        // The four-argument form checks the given object in the given division, Sales, where
        // alice's matrix allows Orders Write whoever owns the object.
        assertTrue(cupm.isPermitted(bobsOrder, new PermissionObject("Orders", null), SALES, write));
        // The flag switches the owner rule. With false, alice's own order falls back to the
        // Production matrix entry and Write is refused.
        assertTrue(cupm.isPermittedCheckOwner(ownOrder, write, true));
        assertFalse(cupm.isPermittedCheckOwner(ownOrder, write, false));
    }

    @Test
    void allowedPermissionsAndDivisionsWherePermitted() {
        Permission[] allowed = cupm.getAllowedPermissionsFor(owned("bob", "Orders", SALES));
        // Sorted so the check does not depend on the order of the returned array.
        assertEquals(Arrays.asList("Delete", "Read", "Write"),
            Arrays.stream(allowed).map(Permission::getSymbol).sorted().toList());
        // A division with no entry for the object gives null, not an empty array; so does a symbol
        // granted nowhere, such as Approve below.
        assertNull(cupm.getAllowedPermissionsFor(owned("bob", "Orders", new Division(3, "Research"))));
        Division[] divisions = cupm.getDivisionsWherePermission(new PermissionObject("Orders", null),
            new Permission("Read"));
        assertEquals(2, divisions.length);
        assertTrue(Arrays.asList(divisions).containsAll(Arrays.asList(SALES, PRODUCTION)));
        assertNull(cupm.getDivisionsWherePermission(new PermissionObject("Orders", null),
            new Permission("Approve")));
    }

    @Test
    void divisionsAndUsers() throws Exception {
        Vector<Division> divisions = cupm.getAllDivisions();
        // The manager lists -1, the division-independent division, ahead of 1, 2 and 3.
        assertEquals(Arrays.asList(-1L, 1L, 2L, 3L), divisions.stream().map(Division::getId).toList());
        assertEquals(-1, cupm.getDivisionIndependentDivision().getId());
        assertEquals("Production", cupm.getNameForDivisionId(2));
        assertEquals("unknown", cupm.getNameForDivisionId(99));
        assertEquals(SALES, cupm.getDefaultDivision());
        Vector<User> users = cupm.getAllUsers();
        assertEquals(8, users.size());
        // Both List.contains and a HashSet lookup must find a new User with the same login name,
        // so User's equals and hashCode have to agree.
        assertTrue(users.contains(new User("grace")));
        assertTrue(new HashSet<>(users).contains(new User("grace")));
    }

    @Test
    void dumpWritesTheMatrix(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("matrix.txt");
        cupm.dumpUserPermissionMatrix(file.toString());
        String dump = Files.readString(file);
        // Each object opens with a permObj line. Each division id follows on one tab, and each
        // symbol with its value on two tabs.
        assertTrue(dump.contains("permObj: Orders\n"));
        assertTrue(dump.contains("\tdivision: 2\n\t\tRead --> true\n"));
        assertTrue(dump.contains("permObj: Division\n\tdivision: 2\n\t\tGrant --> true\n"));
    }
}
