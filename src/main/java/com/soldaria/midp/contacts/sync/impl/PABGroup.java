/*
 * Represents one address-book group, either a plain contact group or a push-to-talk (PTT) group,
 * as lists of attribute values in the inherited contactMap. The first value of cpabGroupType
 * decides which kind it is, and so which path each method takes. setPttGroup fills the attributes
 * from a PTT group, and toNameValuePairList turns them into request parameters. handlePIMItem
 * applies an add or change either to the address book or to the PTT groups manager. It then
 * records the PIM-to-PAB id mapping, version and hash as a changelog item in the SyncQueue.
 */
package com.soldaria.midp.contacts.sync.impl;

import android.net.Uri;

import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.cp.contacts.abstraction.IGroup;
import net.cp.contacts.abstraction.IGroupId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.ptt.groups.IGroupInfo;
import net.cp.ptt.groups.IGroupMember;
import net.cp.ptt.groups.IPTTGroups;
import net.cp.ptt.groups.PTTGroupsException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PABGroup extends PABItem {

	/**
	 * These values are stored in cpabGroupType. isPTTGroup compares the first stored value with
	 * "1" ignoring case, and treats any other value, or no value, as a contact group.
	 */
	public static final String GROUP_TYPE_CONTACT = "0";
	public static final String GROUP_TYPE_PTT = "1";

	/**
	 * Prefix of the PIM ids given to PTT groups. handlePTTPIMItem strips it by length before
	 * parsing the rest as a PTT group id.
	 */
	public static final String PTT_GROUP_ID_PREFIX = "PTT_";

	/**
	 * Each key starts with an empty list, so getPTTMembers and getVersion find a list on a freshly
	 * built group.
	 */
	public PABGroup() {
		super();
		contactMap.put("cpabMemberEntry", new ArrayList<String>());
		contactMap.put("cpabMemberText", new ArrayList<String>());
		contactMap.put("cpabMemberPTT", new ArrayList<String>());

		contactMap.put("cpabGroupType", new ArrayList<String>());
		contactMap.put("cpabEntryName", new ArrayList<String>());
		contactMap.put("cpabNotes", new ArrayList<String>());
		contactMap.put("cpabCategory", new ArrayList<String>());
		contactMap.put("cpabIMBuddy", new ArrayList<String>());
	}

	/**
	 * Sets the id, type and name first, then each non-null member as rendered by the manager's
	 * parser. If listing members throws PTTGroupsException it returns false, but the id, type and
	 * name stay set.
	 */
	public boolean setPttGroup(IGroupInfo pttGroupInfo) {
		setItemId("PTT_" + pttGroupInfo.getId().toString());
		setAttribute("cpabGroupType", GROUP_TYPE_PTT);
		setAttribute("cpabEntryName", pttGroupInfo.getName());
		Ln.d("ptt group name is        : %s", pttGroupInfo.getName());
		Ln.d("ptt group num members is : %s", String.valueOf(pttGroupInfo.getNumMembers()));
		boolean success = false;

		ArrayList<IGroupMember> pttGroupMembers = new ArrayList<IGroupMember>();
		IPTTGroups pttGroupsManager = Implementations.getPTTGroups();

		try {
			// The call fills the passed list in place.
			pttGroupsManager.listGroupMembers(pttGroupInfo.getId(), pttGroupMembers);

			for (IGroupMember pttGroupMember : pttGroupMembers) {
				if (pttGroupMember != null) {
					setAttribute("cpabMemberPTT", pttGroupsManager.getParser().toString(pttGroupMember));
					Ln.d("Member : %s", pttGroupsManager.getParser().toString(pttGroupMember));
				}
			}

			success = true;

		} catch (PTTGroupsException e) {
			Ln.d("Caught PTTGroupException when reading a group.");
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Returns a list of all the members found in this group
	 * 
	 * @return list of all the Member IDs that found in this specific group
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<String> getPTTMembers() {
		return contactMap.get("cpabMemberPTT");
	}

	/**
	 * Returns a simple string representation of the version of this group
	 * 
	 * <pre>
	 * {@code
	 * Version is built up of the following:
	 *  - group name
	 *  - all PTT member ids
	 * }
	 * </pre>
	 */
	public String getVersion() {
		// Name and member ids are joined with no separator, so name "Team" with members "a" and
		// "b" gives "Teamab".
		StringBuffer version = new StringBuffer();

		version.append(getAttribute("cpabEntryName"));
		ArrayList<String> members = getPTTMembers();

		for (int i = 0; i < members.size(); i++) {
			version.append(members.get(i));
		}

		return version.toString();
	}

	/**
	 * Returns a hash code of the version of this group
	 */
	public int getHashValue() {
		// The PTT path stores this value as the changelog hash.
		return getVersion().hashCode();
	}

	/**
	 * Returns the group id of the PIM item mapped to the PAB id held in the
	 * given attribute, or null if there is none.
	 */
	public IGroupId getSourceId(String sourceIdType) {

		IGroupId sourceId = null;
		String pdbId = getAttribute(sourceIdType);

		// A missing or empty attribute, no changelog item, or an item without a PIM id all give
		// null.
		if (pdbId != null && pdbId.length() != 0) {
			TableSyncChangelogItem item = SyncQueue.getSyncQueue()
					.getPABChangelogItem(pdbId);
			if (item != null) {
				String pimID = item.getPimId();
				if (pimID != null && pimID.length() != 0) {
					sourceId = transactionFactory.createGroupID(Uri
							.parse(pimID));
				}
			}
		}
		return sourceId;
	}

	@Override
	public List<NameValuePair> toNameValuePairList(Boolean serverOnly) {
		List<NameValuePair> nvp = new ArrayList<NameValuePair>();

		// The item id goes first, then the member values, then the name.
		nvp.add(new BasicNameValuePair("cpabClientPIMID", getItemId()));
		generateMemberValues(nvp, serverOnly);

		generateValues(nvp, "cpabEntryName", serverOnly);

		return nvp;
	}

	/**
	 * Only PTT groups send cpabGroupType, along with the PTT member list. Contact groups send only
	 * their member entries, so a receiver without a type value treats them as contact groups.
	 */
	private void generateMemberValues(List<NameValuePair> nvp, Boolean serverOnly) {
		if (isPTTGroup()) {
			generateValues(nvp, "cpabGroupType", serverOnly);
			generateValues(nvp, "cpabMemberPTT", serverOnly);
		} else {
			generateValues(nvp, "cpabMemberEntry", serverOnly);
		}
	}

	private boolean isPTTGroup() {
		ArrayList<String> value = contactMap.get("cpabGroupType");
		if (value != null && value.size() > 0)
			return value.iterator().next().equalsIgnoreCase(GROUP_TYPE_PTT);
		return false;
	}

	/**
	 * The collection is cleared first, so afterwards it holds only the members resolved here. Each
	 * member's PAB id is mapped through its changelog item to a PIM id and read from the address
	 * book. Empty ids and ids without a changelog item are skipped, and failed reads are logged
	 * and skipped.
	 */
	public void getGroupMembers(Collection<IRawContact> rawContacts) {
		ArrayList<String> pabItemIds = contactMap.get("cpabMemberEntry");
		rawContacts.clear();
		if (pabItemIds == null || pabItemIds.size() == 0) {
			return;
		}

		for (int i = 0; i < pabItemIds.size(); i++) {
			String pabId = pabItemIds.get(i);

			if (pabId == null || pabId.length() == 0)
				continue;

			TableSyncChangelogItem item = SyncQueue.getSyncQueue().getPABChangelogItem(pabId);

			if (item != null) {
				String pimId = item.getPimId();
				try {
					IRawContactId rawContactId = transactionFactory.createRawContactID(Uri
							.parse(pimId));
					IRawContact rawContact = addressBook.read(rawContactId);
					rawContacts.add(rawContact);
				} catch (Exception e) {
					Ln.d("Unable to read in IRawContact");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Create a TableSyncChangelogItem object or fetch and update the existing
	 * TableSyncChangelogItem object corresponding to the given group.
	 */
	private void updateChangelogItem(IGroup pimGroupItem, String pabId, int opType) {
		Ln.d("updateChangelogItem - ");

		TableSyncChangelogItem item = null;
		// Only opType 2 looks up an existing item. Any other opType, or a lookup that finds
		// nothing, creates a new item that is inserted rather than updated.
		if (opType == 2) {
			item = SyncQueue.getSyncQueue().getPABChangelogItem(pabId);
		}

		boolean insert = false;

		if (item == null) {
			item = new TableSyncChangelogItem();
			insert = true;
		}

		item.setType(3);
		// Unlike the PTT path, the version and hash come from the stored PIM group, not from this
		// item.
		item.setPimId(pimGroupItem.getId().asString());
		item.setPabId(pabId);
		item.setVersion(String.valueOf(pimGroupItem.getVersion()));
		item.setHash(pimGroupItem.getHashValue());
		item.setPhotoSize("0");
		item.setPhotoPartial(null);
		item.setPhotoUrl("");
		item.setAddressbookId(getAddressBookId());
		item.setLookupUri("");
		item.setRetryCount(0);
		item.setCheckForPhoto(false);

		if (insert) {
			SyncQueue.getSyncQueue().addChangelogItem(item);
		} else {
			SyncQueue.getSyncQueue().updateChangelogItem(item);
		}
	}

	/**
	 * This function is used to contain all logic that should be executed when
	 * the PIM item gets an add or change command. Returns the new PIM id when
	 * an item was added.
	 */
	@Override
	public String handlePIMItem(String pdbId, String cpabId, int opType) {
		Ln.d("handlePIMItem - (group)");
		Ln.d("pimId [%s], pabId [%s], opType [%d]", pdbId, cpabId, opType);

		/* Returned id from this item */
		String newPimId = null;
		// With the PTTGroups capability off, a PTT group is ignored and null is returned.
		if (!Capabilities.isEnabled("PTTGroups") && isPTTGroup()) {
			return newPimId;
		}

		if (isPTTGroup()) {
			newPimId = handlePTTPIMItem(pdbId, cpabId, opType);

		} else {
			try {
				IGroup pdbGroup = null;

				boolean insert = true;

				// opType 1 creates a group in the default phone account. Any other opType reads
				// the existing group whose id is pdbId parsed as a Uri.
				if (opType == 1) {
					Ln.d("Add Group - ");
					String accountName = transactionFactory.getDefaultPhoneAccountName();
					String accountType = transactionFactory.getDefaultPhoneAccountType();
					Ln.d("accountName : %s", accountName);
					Ln.d("accountType : %s", accountType);

					pdbGroup = transactionFactory.createGroup(accountName, accountType, true);


				} else {
					insert = false;
					IGroupId groupId = transactionFactory.createGroupID(Uri.parse(pdbId));
					pdbGroup = addressBook.read(groupId);
				}

				if (pdbGroup == null) {
					Ln.d("group is null, nothing can be done so returning!");
				} else {
					// This item's attributes are copied onto the PIM group before writing it. The
					// group returned by update supplies the new id when inserting.
					SyncPABMappings.convertToIGroup(pdbGroup, this);

					pdbGroup = addressBook.update(pdbGroup);

					if (insert) {
						newPimId = pdbGroup.getId().asString();
						Ln.d("newPimId is : %s", newPimId);
					}

					// The changelog is written only after a successful update. opType 1 makes a
					// new changelog entry.
					updateChangelogItem(pdbGroup, cpabId, opType);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return newPimId;
	}

	/**
	 * This function handles a cpab Group item with the group type set as PTT.
	 * Returns the new PIM id only when a group was added.
	 */
	private String handlePTTPIMItem(String pdbId, String cpabId, int opType) {
		String newPdbId = null;
		IPTTGroups pttGroupsManager = Implementations.getPTTGroups();

		boolean insert = true;

		try {
			IGroupInfo pdbGroupInfo = null;

			TableSyncChangelogItem item = null;

			String pimId;

			// On add, the id from createIGroupInfo is prefixed to form the PIM id, and a new
			// changelog item is built.
			if (opType == 1) {
				pimId = PTT_GROUP_ID_PREFIX
						+ SyncPABMappings.createIGroupInfo(this);
				Ln.d("Added in a PTT Group with id : " + pimId);
				item = new TableSyncChangelogItem();
			} else {
				insert = false;
				// On change, pdbId must begin with the prefix, so "PTT_42" is parsed as "42".
				String subGroupId = pdbId
						.substring(PTT_GROUP_ID_PREFIX.length());
				pdbGroupInfo = pttGroupsManager.getGroupInfo(pttGroupsManager.getParser()
						.parseGroupId(subGroupId));

				// A missing PTT group returns null without touching the changelog.
				if (pdbGroupInfo == null) {
					Ln.d("pttGroupInfo is null, nothing can be done so returning!");
					return newPdbId;
				}

				SyncPABMappings.convertToIGroupInfo(pdbGroupInfo, this);

				// The existing changelog item is found by the PAB id, not the PIM id.
				item = SyncQueue.getSyncQueue().getPABChangelogItem(cpabId);

				pimId = pdbId;
			}

			item.setType(3);
			item.setPimId(pimId);
			item.setPabId(cpabId);
			// The version is left empty. The hash is getHashValue, the name plus member ids, so a
			// rename or a member change alters it.
			item.setVersion("");
			item.setHash(getHashValue());
			item.setPhotoSize("0");
			item.setPhotoPartial(null);
			item.setPhotoUrl("");
			item.setAddressbookId("");
			item.setLookupUri("");
			item.setRetryCount(0);
			item.setCheckForPhoto(false);

			// Only an add returns the PIM id. A change returns null even on success.
			if (insert) {
				SyncQueue.getSyncQueue().addChangelogItem(item);
				Ln.d("Added the PTT Group to the Changelog");
				newPdbId = pimId;
			} else {
				SyncQueue.getSyncQueue().updateChangelogItem(item);
			}

		} catch (PTTGroupsException e) {
			Ln.d("handlePTTPIMItem - unable to handle pttGroup");
			e.printStackTrace();
		}

		return newPdbId;
	}
}
