package net.cp.ptt.groups;

import static com.soldaria.android.ui.contacts.ContactsScreens.insertContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.soldaria.android.configuration.Implementations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.cp.connect.nii.Start;
import net.cp.ptt.groups.impl.generic.PTTGroups;

/**
 * The PTT groups API through the implementation the program picks (the generic one, stored in SQLite).
 */
@RunWith(RobolectricTestRunner.class)
public class PTTGroupsTest {

	private IPTTGroups groups() {
		return new PTTGroups(RuntimeEnvironment.getApplication());
	}

	private static IGroupMember member(IPTTGroups groups, String name, String number) {
		IPTTType type = groups.getSupportedPTTTypes()[0];
		return groups.createGroupMember(name, groups.createContactName(name), groups.createPTTNumber(number, type));
	}

	private static List<String> numbers(IPTTGroups groups, IGroupId id) throws PTTGroupsException {
		List<IGroupMember> members = new ArrayList<IGroupMember>();
		groups.listGroupMembers(id, members);
		List<String> numbers = new ArrayList<String>();
		for (IGroupMember m : members) {
			numbers.add(m.getPTTNumber().toString());
		}
		java.util.Collections.sort(numbers);
		return numbers;
	}

	@Test
	public void groupIsCreatedListedChangedAndDeleted() throws Exception {
		IPTTGroups groups = Implementations.getPTTGroups();
		IGroupId id = groups.create("Team", Arrays.asList(member(groups, "Ann", "111"), member(groups, "Bob", "222")));

		// a new instance reads what the first one stored
		IPTTGroups reopened = groups();
		assertEquals(1, reopened.getNumGroups());
		List<IGroupInfo> infos = new ArrayList<IGroupInfo>();
		reopened.listGroups(infos);
		assertEquals("Team", infos.get(0).getName());
		assertEquals(2, infos.get(0).getNumMembers());
		assertEquals(Arrays.asList("111", "222"), numbers(reopened, id));

		reopened.setMembers(id, Arrays.asList(member(groups, "Bob", "222"), member(groups, "Cid", "333")));
		assertEquals(Arrays.asList("222", "333"), numbers(reopened, id));
		List<IGroupId> ids = new ArrayList<IGroupId>();
		reopened.getGroupIds(reopened.createPTTNumber("333", reopened.getSupportedPTTTypes()[0]), ids);
		assertEquals(1, ids.size());
		assertTrue(ids.get(0).equals(id));

		IGroupInfo info = reopened.getGroupInfo(id);
		info.setName("Crew");
		reopened.setGroupInfo(info);
		assertEquals("Crew", reopened.getGroupInfo(id).getName());

		reopened.delete(id);
		assertEquals(0, reopened.getNumGroups());
		assertNull(reopened.getGroupInfo(id));
		assertEquals(0, numbers(reopened, id).size());

		// a member written without a label reads back with its name; the PTT contacts are counted with no list to fill
		IPTTGroupsParser parser = groups.getParser();
		IGroupMember dee = groups.createGroupMember(null, groups.createContactName("Dee"),
				groups.createPTTNumber("444", groups.getSupportedPTTTypes()[0]));
		assertEquals("Dee", parser.parseGroupMember(parser.toString(dee)).getContactName().toString());

		Start.registerContactsProvider();
		insertContact(null, null, new String[] { "vnd.android.cursor.item/ptt", "data1", "444" });
		assertEquals(1, groups.getAddressbookHelper().seekContacts(null, null));
	}
}
