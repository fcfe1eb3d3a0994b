/*
 * Talks to a group-chat service over XMPP IQ stanzas. Each static method builds one nested IQ
 * subclass and sends it to SERVER_ID through the connection's packet collector. It then blocks for
 * the matching reply and turns an error in that reply into XMPPErrorException. Every request is a
 * group element in NAMESPACE wrapping one child, and the child's name picks the operation.
 * Registered as the IQ provider for that element and namespace, the same class turns each reply
 * back into an IQ by that child's name, and the caller casts the result to the subclass it sent. A
 * get_group reply is also written into the local database through IMDatabaseUtils, including the
 * version string that GroupQuery sends with the next query.
 */
package com.calnovan.im.xmppstack.groupchat;

import android.util.Log;

import com.calnovan.im.IMUtils;
import com.calnovan.im.database.IMDatabaseUtils;
import com.calnovan.im.xmppstack.SmackException;
import com.calnovan.im.xmppstack.XMPPConnection;
import com.calnovan.im.xmppstack.XMPPException;
import com.calnovan.im.xmppstack.packet.IQ;
import com.calnovan.im.xmppstack.provider.IQProvider;
import com.calnovan.im.xmppstack.util.XmlStringBuilder;

import org.xmlpull.v1.XmlPullParser;

/**
 * Serves both as the IQ provider for group replies and as a holder of static request helpers; the
 * provider keeps no fields, so one instance can parse every reply.
 */
public class GroupChat implements IQProvider{
	
	public static final String NAMESPACE = "http://im.example/protocol/group";
    public static final String ELEMENT_NAME = "group";
    
    /**
     * Child element names under group: each names one operation, is written by the matching IQ
     * subclass and is matched by parseIQ in a reply to choose which subclass to return.
     */
    public static final String ITEM_CREATE = "create";
    public static final String ITEM_INVITE = "invite";
    public static final String ITEM_APPLY = "apply";
    public static final String ITEM_APPROVE = "allow_apply";
    public static final String ITEM_DENY = "deny_apply";
    public static final String ITEM_DELETE = "delete";
    public static final String ITEM_KICKOFF = "delete_member";
    public static final String ITEM_ABDICATE = "set_admin";
    public static final String ITEM_NICK = "nickname";
    public static final String ITEM_QUIT = "quit_group";
    public static final String ITEM_QUERY = "get_group";
    public static final String ITEM_INFO = "group_all_users";
    
    /**
     * Attribute names on the operation elements; public and approval carry "1" for true and "0"
     * for false in both directions, and max is a decimal member limit.
     */
    public static final String PARA_GROUPID = "group_id";
    public static final String PARA_GROUPNAME = "group_name";
    public static final String PARA_DESPCRIPTION = "desc";
    public static final String PARA_PUBLIC = "public";
    public static final String PARA_VERSION = "ver";
    public static final String PARA_MAX = "max";
    public static final String PARA_APPROVAL = "approval";
    public static final String PARA_CREATETIME = "create_time";
    public static final String PARA_USERID = "jid";
    public static final String PARA_NICK = "group_nickname";
    
    /**
     * Recipient set by every IQ subclass constructor, so all requests go to this one service.
     */
    public static final String SERVER_ID = "group.im.example";
    
	/**
	 * Differs from updateGroup only in passing null as the group id; the returned id comes from
	 * the create element of the reply, so a reply without a group_id attribute yields null.
	 */
	public static String createGroup(XMPPConnection connection, String groupname, String description, boolean bpublic, boolean approval, int max)
			throws XMPPException.XMPPErrorException, SmackException.NoResponseException,
			SmackException.NotConnectedException {
		
		GroupCreation iq = new GroupCreation(null, groupname, 
				description, bpublic, approval, max);
		
		// nextResultOrThrow blocks until the reply with this IQ's id arrives or throws
		// NoResponseException; the reply object was built by parseIQ, so it is a GroupCreation
		// only when its child is a create element.
		GroupCreation ret = (GroupCreation) connection.createPacketCollectorAndSend(iq).nextResultOrThrow();
		
		// An error in the reply surfaces as XMPPErrorException, so the boolean helpers below
		// either return true or throw.
		if(ret.getError() != null){
			throw new XMPPException.XMPPErrorException(ret.getError());
		}
		
		// Read in parseIQ's create branch from the reply's group_id attribute, not copied from the
		// request.
		return ret.groupid;
	}
	/**
	 * Same create element as createGroup but carrying the existing group_id; GroupCreation, unlike
	 * the other request types, passes the id through unchanged rather than via IMUtils.getUUID.
	 */
	public static String updateGroup(XMPPConnection connection, String groupid, String groupname, String description, 
			boolean bpublic, boolean approval, int max)
			throws XMPPException.XMPPErrorException, SmackException.NoResponseException,
			SmackException.NotConnectedException {
		
		GroupCreation iq = new GroupCreation(groupid, groupname, 
				description, bpublic, approval, max);
		
		GroupCreation ret = (GroupCreation) connection.createPacketCollectorAndSend(iq).nextResultOrThrow();
		
		if(ret.getError() != null){
			throw new XMPPException.XMPPErrorException(ret.getError());
		}
		
		return ret.groupid;
	}
	/**
	 * Sends delete with the group id; the GroupDeletion parsed from the reply is only checked for
	 * an error.
	 */
	public static boolean deleteGroup(XMPPConnection connection, String groupid)
			throws XMPPException.XMPPErrorException, SmackException.NoResponseException,
			SmackException.NotConnectedException {
		
		GroupDeletion iq = new GroupDeletion(groupid);
		
		GroupDeletion ret = (GroupDeletion) connection.createPacketCollectorAndSend(iq).nextResultOrThrow();
		
		if(ret.getError() != null){
			throw new XMPPException.XMPPErrorException(ret.getError());
		}
		
		return true;
	}
	/**
	 * Sends one invite holding one user element per entry of userid, in array order; an empty
	 * array sends an invite with no users.
	 */
	public static boolean inviteUsers(XMPPConnection connection, String groupid, String[] userid)
			throws XMPPException.XMPPErrorException, SmackException.NoResponseException,
			SmackException.NotConnectedException {
		GroupInvition iq = new GroupInvition(groupid, userid);
		
		GroupInvition ret = (GroupInvition) connection.createPacketCollectorAndSend(iq).nextResultOrThrow();
		
		if(ret.getError() != null){
			throw new XMPPException.XMPPErrorException(ret.getError());
		}
		
		return true;
	}
	/**
	 * The useful result is a side effect: parseIQ rewrites the stored groups, members and group
	 * version while the reply is being parsed, before nextResultOrThrow hands the reply back here.
	 */
	public static boolean queryGroup(XMPPConnection connection)
			throws XMPPException.XMPPErrorException, SmackException.NoResponseException,
			SmackException.NotConnectedException {
		GroupQuery iq = new GroupQuery();
		
		GroupQuery ret = (GroupQuery) connection.createPacketCollectorAndSend(iq).nextResultOrThrow();
		
		if(ret.getError() != null){
			throw new XMPPException.XMPPErrorException(ret.getError());
		}
		
		return true;
	}
	/**
	 * Sends apply naming only the group, unlike deny_apply and allow_apply, which also name a jid.
	 */
	public static boolean applyGroup(XMPPConnection connection, String groupid)
			throws XMPPException.XMPPErrorException, SmackException.NoResponseException,
			SmackException.NotConnectedException {
		GroupApplication iq = new GroupApplication(groupid);
		
		GroupApplication ret = (GroupApplication) connection.createPacketCollectorAndSend(iq).nextResultOrThrow();
		
		if(ret.getError() != null){
			throw new XMPPException.XMPPErrorException(ret.getError());
		}
		
		return true;
	}
	/**
	 * Sends deny_apply naming both the group and the user jid; the reply's ids are parsed but not
	 * read here.
	 */
	public static boolean denyGroup(XMPPConnection connection, String groupid, String userid)
			throws XMPPException.XMPPErrorException, SmackException.NoResponseException,
			SmackException.NotConnectedException {
		GroupDeny iq = new GroupDeny(groupid, userid);
		
		GroupDeny ret = (GroupDeny) connection.createPacketCollectorAndSend(iq).nextResultOrThrow();
		
		if(ret.getError() != null){
			throw new XMPPException.XMPPErrorException(ret.getError());
		}
		
		return true;
	}
	/**
	 * Same as denyGroup but with the allow_apply element, whose reply parseIQ maps to an empty
	 * GroupApprove.
	 */
	public static boolean approveGroup(XMPPConnection connection, String groupid, String userid)
			throws XMPPException.XMPPErrorException, SmackException.NoResponseException,
			SmackException.NotConnectedException {
		GroupApprove iq = new GroupApprove(groupid, userid);
		
		GroupApprove ret = (GroupApprove) connection.createPacketCollectorAndSend(iq).nextResultOrThrow();
		
		if(ret.getError() != null){
			throw new XMPPException.XMPPErrorException(ret.getError());
		}
		
		return true;
	}
	/**
	 * Sends delete_member with the group id and the member's jid.
	 */
	public static boolean kickoffGroup(XMPPConnection connection, String groupid, String userid)
			throws XMPPException.XMPPErrorException, SmackException.NoResponseException,
			SmackException.NotConnectedException {
		GroupKickoff iq = new GroupKickoff(groupid, userid);
		
		GroupKickoff ret = (GroupKickoff) connection.createPacketCollectorAndSend(iq).nextResultOrThrow();
		
		if(ret.getError() != null){
			throw new XMPPException.XMPPErrorException(ret.getError());
		}
		
		return true;
	}
	/**
	 * Sends set_admin with the group id and jid; the element name, not this method's name, is what
	 * the service receives.
	 */
	public static boolean abdicateGroup(XMPPConnection connection, String groupid, String userid)
			throws XMPPException.XMPPErrorException, SmackException.NoResponseException,
			SmackException.NotConnectedException {
		GroupAbdication iq = new GroupAbdication(groupid, userid);
		
		GroupAbdication ret = (GroupAbdication) connection.createPacketCollectorAndSend(iq).nextResultOrThrow();
		
		if(ret.getError() != null){
			throw new XMPPException.XMPPErrorException(ret.getError());
		}
		
		return true;
	}
	/**
	 * Sends the nickname as group_nickname, while the reply is recognised by its nickname child
	 * element, a different name from the request attribute.
	 */
	public static boolean nickGroup(XMPPConnection connection, String groupid, String mynick)
			throws XMPPException.XMPPErrorException, SmackException.NoResponseException,
			SmackException.NotConnectedException {
		GroupNick iq = new GroupNick(groupid, mynick);
		
		GroupNick ret = (GroupNick) connection.createPacketCollectorAndSend(iq).nextResultOrThrow();
		
		if(ret.getError() != null){
			throw new XMPPException.XMPPErrorException(ret.getError());
		}
		
		return true;
	}
	/**
	 * Sends quit_group with only the group id; no user is named in the element.
	 */
	public static boolean quitGroup(XMPPConnection connection, String groupid)
			throws XMPPException.XMPPErrorException, SmackException.NoResponseException,
			SmackException.NotConnectedException {
		
		GroupQuit iq = new GroupQuit(groupid);
		
		GroupQuit ret = (GroupQuit) connection.createPacketCollectorAndSend(iq).nextResultOrThrow();
		
		if(ret.getError() != null){
			throw new XMPPException.XMPPErrorException(ret.getError());
		}
		
		return true;
	}
	
	/**
	 * Walks parser events, remembering an IQ for the last recognised operation element, and stops
	 * at the closing group tag; if no operation element is recognised it returns null. Only the
	 * create, delete, deny_apply and get_group branches read data from the reply, while the others
	 * return a placeholder of the right subclass so the caller's cast succeeds.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {

		Log.d("IMSDK", "parseIQ GroupChat");
		// Stays null until a known operation element is seen; a later known element replaces an
		// earlier one.
		IQ iq = null;		
		int event;
		while (true) {
			event = parser.next();
			Log.d("IMSDK", "eventType: " + event);
			// End tags of self-closing operation elements such as create reach the END_TAG branch
			// below and are skipped because their name is not group.
			if(event == parser.START_TAG){
				if(parser.getName().equals(ITEM_CREATE)){
					Log.d("IMSDK", "ITEM Create");
					String groupid = parser.getAttributeValue("", PARA_GROUPID);
					String groupname = parser.getAttributeValue("", PARA_GROUPNAME);
					String description = parser.getAttributeValue("", PARA_DESPCRIPTION);
					String ispublic = parser.getAttributeValue("", PARA_PUBLIC);
					String isapproval = parser.getAttributeValue("", PARA_APPROVAL);
					// Default member limit when max is absent or not an integer: max="abc" leaves
					// 100, while max="50" gives 50.
					int max = 100;
					try{
						max = Integer.parseInt(parser.getAttributeValue("", PARA_MAX));
					}catch(Exception e){
						
					}
					boolean isPub = false, isApp = false;
					// Only the exact string "1" means true; "0", "true" or a missing attribute all
					// give false.
					if(ispublic != null && ispublic.equals("1")){
						isPub = true;
					}
					if(isapproval != null && isapproval.equals("1")){
						isApp = true;
					}
					iq = new GroupCreation(groupid, groupname, description, 
							isPub, isApp, max);
					Log.d("Group", "Group Create:" + iq.toString());
				}else if(parser.getName().equals(ITEM_INVITE)){
					// The invite, apply, kickoff, quit, nickname, approve and set_admin helpers
					// only check the reply for an error, so these branches fill the IQ with empty
					// values.
					iq = new GroupInvition(null, null);
				}else if(parser.getName().equals(ITEM_DELETE)){
					// Delete and deny replies keep the ids the service sends back, though
					// deleteGroup and denyGroup only check for an error.
					String groupid = parser.getAttributeValue("", PARA_GROUPID);
					iq = new GroupDeletion(groupid);
				}else if(parser.getName().equals(ITEM_APPLY)){
					iq = new GroupApplication(null);
				}else if(parser.getName().equals(ITEM_DENY)){
					String groupid = parser.getAttributeValue("", PARA_GROUPID);
					String userid = parser.getAttributeValue("", PARA_USERID);
					iq = new GroupDeny(groupid, userid);
				}else if(parser.getName().equals(ITEM_KICKOFF)){
					iq = new GroupKickoff("", "");
				}else if(parser.getName().equals(ITEM_QUIT)){
					iq = new GroupQuit("");
				}else if(parser.getName().equals(ITEM_NICK)){
					iq = new GroupNick("", "");
				}else if(parser.getName().equals(ITEM_APPROVE)){
					iq = new GroupApprove("", "");
				}else if(parser.getName().equals(ITEM_ABDICATE)){
					iq = new GroupAbdication("", "");
				}else if(parser.getName().equals(ITEM_QUERY)){
					// Query result: store the group list and its members in the local database
					IMDatabaseUtils mDB = IMDatabaseUtils.getInstance();
					String version = parser.getAttributeValue("", PARA_VERSION);
					String replace = parser.getAttributeValue("", "replace");
					// A missing replace is treated as "0", so nothing is wiped.
					if(replace == null) replace = "0";
					Log.d("IMSDK", "query group:, version: " + version 
							+ "; replace: " + replace);
					// A replace value of "1" on get_group clears stored groups through
					// deleteGroup("*") before any group in this reply is written; any other value
					// leaves stored rows untouched here.
					if(replace.equals("1")){
						mDB.deleteGroup("*");
					}
					// Reads groups elements until the closing get_group tag; each groups element
					// is one group and its item children are its members.
					while(true){
						event = parser.next();
						if(event == parser.START_TAG && 
								parser.getName().equals("groups")){
							Log.d("IMSDK", "parse groups");
							String isreplace = parser.getAttributeValue("", "replace");
							if(isreplace == null) isreplace = "0";
							String groupid = parser.getAttributeValue("", PARA_GROUPID);
							// Normalised with IMUtils.getUUID before it is used as the database
							// key for the group and for each of its members.
							groupid = IMUtils.getUUID(groupid);
							String groupname = parser.getAttributeValue("", PARA_GROUPNAME);
							String ispublic = parser.getAttributeValue("", PARA_PUBLIC);
							String isapproval = parser.getAttributeValue("", PARA_APPROVAL);
							String description = parser.getAttributeValue("", PARA_DESPCRIPTION);
							String createtime = parser.getAttributeValue("", PARA_CREATETIME);
							String memberlimit = parser.getAttributeValue("", "members_max");
							// A groups-level replace="1" drops only this group's stored members
							// before its new items are added; the group row itself is written by
							// addGroup either way.
							if (isreplace.equals("1")) {
								mDB.deleteGroupAllMembers(groupid);
							}
							// members_max is parsed with no fallback, unlike max in the create
							// branch, so a missing or non-numeric value throws
							// NumberFormatException out of parseIQ; groups already stored stay
							// stored and the version is not updated.
							mDB.addGroup(groupid, groupname, description, createtime, ispublic, 
									isapproval, Integer.parseInt(memberlimit));
							// Collects the members of the group just stored; item elements are
							// self-closing, so their END_TAG events fall through, and the loop
							// ends at the closing groups tag.
							while(true){
								event = parser.next();
								if(event == XmlPullParser.START_TAG && 
										parser.getName().equals("item")){
									Log.d("IMSDK", "parse item");
									String affiliations = parser.getAttributeValue("", "affiliations");
									String nickname = parser.getAttributeValue("", "nickname");
									String memeberid = parser.getAttributeValue("", PARA_USERID);
									// Member rows use the normalised group id, while the jid is
									// stored as received.
									mDB.addGroupMember(groupid, memeberid, nickname, affiliations);
								}else if(event == XmlPullParser.END_TAG && 
										parser.getName().equals("groups")){
									break;
								}
							}
						}else if((event == XmlPullParser.END_TAG && 
								parser.getName().equals(ITEM_QUERY))){
							// Only once </get_group> is reached, after every group has been stored,
							// is the version kept (GroupQuery sends it with the next request) and
							// the result IQ created.
							mDB.setGroupVersion(version);
							iq = new GroupQuery();
							// Leaves the inner loop with the closing get_group tag already
							// consumed, so the outer loop next meets the closing group tag and
							// ends.
							break;
						}
					}
				}
			}else if(event == parser.END_TAG){
				Log.d("IMSDK", "parser END_TAG:" + parser.getName());
				// Only the closing tag of the wrapper ends parsing; closing operation tags are
				// logged and ignored.
				if(parser.getName().equals(ELEMENT_NAME)){
					break;
				}
			}
		}
		
		return iq;
	}
	
	/**
	 * Request and reply model for both creating and updating a group; the two are told apart only
	 * by whether groupid is null.
	 */
	static class GroupCreation extends IQ{

		String groupid;
		String groupname;
		String description;
		boolean isPublic;
		boolean isApproval;
		int maxMember;
		
		public GroupCreation(String groupid, String groupname, 
				String description, boolean isPublic, 
				boolean isApproval, int maxMember) {
			this.groupid = groupid;
			this.groupname = groupname;
			this.description = description;
			this.isPublic = isPublic;
			this.isApproval = isApproval;
			this.maxMember = maxMember;
			// Every request except GroupQuery is a SET addressed to the group service.
			setType(IQ.Type.SET);
			setTo(GroupChat.SERVER_ID);
		}
		
		@Override
		public CharSequence getChildElementXML() {
			XmlStringBuilder buf = new XmlStringBuilder();
			buf.halfOpenElement(ELEMENT_NAME);
			buf.xmlnsAttribute(GroupChat.NAMESPACE).rightAngelBracket();
			
			// Example: name "team", no description, public, no approval and max 50 give
			// group_name="team", public="1", max="50" and approval="0"; optAttribute is used for
			// every attribute here, while the other requests use attribute.
			buf.halfOpenElement(ITEM_CREATE).optAttribute(PARA_GROUPID, groupid)
				.optAttribute(PARA_GROUPNAME, groupname)
				.optAttribute(PARA_DESPCRIPTION, description)
				.optAttribute(PARA_PUBLIC, isPublic ? "1" : "0")
				.optAttribute(PARA_MAX, Integer.toString(maxMember))
				.optAttribute(PARA_APPROVAL, isApproval ? "1" : "0")
				.closeEmptyElement();
			buf.closeElement(ELEMENT_NAME);
			Log.d("IMSDK", "Group Create: " + buf.toString());
			return buf.toString();
		}
		
	}
	/**
	 * Serialises as a delete element carrying only group_id.
	 */
	static class GroupDeletion extends IQ{

		String groupid;
		public GroupDeletion(String groupid) {
			this.groupid = IMUtils.getUUID(groupid);
			setType(IQ.Type.SET);
			setTo(GroupChat.SERVER_ID);
		}
		
		@Override
		public CharSequence getChildElementXML() {
			XmlStringBuilder buf = new XmlStringBuilder();
			buf.halfOpenElement(ELEMENT_NAME);
			buf.xmlnsAttribute(GroupChat.NAMESPACE).rightAngelBracket();
			
			buf.halfOpenElement(ITEM_DELETE).attribute(PARA_GROUPID, groupid)
				.closeEmptyElement();
			buf.closeElement(ELEMENT_NAME);
			Log.d("IMSDK", "Group Deletion: " + buf.toString());
			return buf.toString();
		}
		
	}
	/**
	 * Builds an invite element whose body holds one user element per id.
	 */
	static class GroupInvition extends IQ{

		String groupid;
		String[] userID;
		public GroupInvition(String groupid, String[] userID) {
			this.groupid = IMUtils.getUUID(groupid);
			this.userID = userID;
			setType(IQ.Type.SET);
			setTo(GroupChat.SERVER_ID);
		}
		
		@Override
		public CharSequence getChildElementXML() {
			XmlStringBuilder buf = new XmlStringBuilder();
			buf.halfOpenElement(ELEMENT_NAME);
			buf.xmlnsAttribute(GroupChat.NAMESPACE).rightAngelBracket();
			
			if(groupid != null){
				buf.halfOpenElement(ITEM_INVITE)
					.attribute(PARA_GROUPID, groupid)
					.rightAngelBracket();
			}
			// A null user array writes no user elements.
			if(userID != null){
				for(String userid : userID){
					buf.element("user", userid);
				}
			}
			buf.closeElement(ITEM_INVITE);
			buf.closeElement(ELEMENT_NAME);
			Log.d("IMSDK", "Group Invite: " + buf.toString());
			return buf.toString();
		}
		
	}
	/**
	 * The only GET request; it holds no fields because the version it sends is looked up when the
	 * IQ is serialised.
	 */
	static class GroupQuery extends IQ{

		public GroupQuery() {
			setType(IQ.Type.GET);
			setTo(GroupChat.SERVER_ID);
		}
		
		@Override
		public CharSequence getChildElementXML() {
			// Read at serialisation rather than construction, so ver reflects the last version
			// stored by a completed get_group parse.
			String version = IMDatabaseUtils.
					getInstance().getGroupVersion();
			XmlStringBuilder buf = new XmlStringBuilder();
			buf.halfOpenElement(ELEMENT_NAME);
			buf.xmlnsAttribute(GroupChat.NAMESPACE).rightAngelBracket();
			
			buf.halfOpenElement(ITEM_QUERY)
				.attribute(PARA_VERSION, version)
				.closeEmptyElement();
			buf.closeElement(ELEMENT_NAME);
			Log.d("IMSDK", "Group query: " + buf.toString());
			return buf.toString();
		}
		
	}
	/**
	 * Sends apply with just group_id; parseIQ also builds an empty one of these for an apply
	 * reply.
	 */
	static class GroupApplication extends IQ{

		String groupid;
		public GroupApplication(String groupid) {
			this.groupid = IMUtils.getUUID(groupid);
			setType(IQ.Type.SET);
			setTo(GroupChat.SERVER_ID);
		}
		
		@Override
		public CharSequence getChildElementXML() {
			XmlStringBuilder buf = new XmlStringBuilder();
			buf.halfOpenElement(ELEMENT_NAME);
			buf.xmlnsAttribute(GroupChat.NAMESPACE).rightAngelBracket();
			
			buf.halfOpenElement(ITEM_APPLY)
				.attribute(PARA_GROUPID, groupid)
				.closeEmptyElement();
			buf.closeElement(ELEMENT_NAME);
			Log.d("IMSDK", "Group Application: " + buf.toString());
			return buf.toString();
		}
		
	}
	/**
	 * Names both the group and the user jid; parseIQ reuses it to hold the ids from a deny_apply
	 * reply.
	 */
	static class GroupDeny extends IQ{

		String groupid;
		String userid;
		public GroupDeny(String groupid, String userid) {
			this.groupid = IMUtils.getUUID(groupid);
			this.userid = userid;
			setType(IQ.Type.SET);
			setTo(GroupChat.SERVER_ID);
		}
		
		@Override
		public CharSequence getChildElementXML() {
			XmlStringBuilder buf = new XmlStringBuilder();
			buf.halfOpenElement(ELEMENT_NAME);
			buf.xmlnsAttribute(GroupChat.NAMESPACE).rightAngelBracket();
			
			buf.halfOpenElement(ITEM_DENY)
				.attribute(PARA_GROUPID, groupid)
				.attribute(PARA_USERID, userid)
				.closeEmptyElement();
			buf.closeElement(ELEMENT_NAME);
			Log.d("IMSDK", "Group Deny: " + buf.toString());
			return buf.toString();
		}
		
	}
	/**
	 * Same shape as GroupDeny but with the allow_apply element name.
	 */
	static class GroupApprove extends IQ{

		String groupid;
		String userid;
		public GroupApprove(String groupid, String userid) {
			this.groupid = IMUtils.getUUID(groupid);
			this.userid = userid;
			setType(IQ.Type.SET);
			setTo(GroupChat.SERVER_ID);
		}
		
		@Override
		public CharSequence getChildElementXML() {
			XmlStringBuilder buf = new XmlStringBuilder();
			buf.halfOpenElement(ELEMENT_NAME);
			buf.xmlnsAttribute(GroupChat.NAMESPACE).rightAngelBracket();
			
			buf.halfOpenElement(ITEM_APPROVE)
				.attribute(PARA_GROUPID, groupid)
				.attribute(PARA_USERID, userid)
				.closeEmptyElement();
			buf.closeElement(ELEMENT_NAME);
			Log.d("IMSDK", "Group Deny: " + buf.toString());
			return buf.toString();
		}
		
	}
	/**
	 * Sends delete_member with group_id and the member's jid.
	 */
	static class GroupKickoff extends IQ{

		String groupid;
		String userid;
		public GroupKickoff(String groupid, String userid) {
			this.groupid = IMUtils.getUUID(groupid);
			this.userid = userid;
			setType(IQ.Type.SET);
			setTo(GroupChat.SERVER_ID);
		}
		
		@Override
		public CharSequence getChildElementXML() {
			XmlStringBuilder buf = new XmlStringBuilder();
			buf.halfOpenElement(ELEMENT_NAME);
			buf.xmlnsAttribute(GroupChat.NAMESPACE).rightAngelBracket();
			
			buf.halfOpenElement(ITEM_KICKOFF)
				.attribute(PARA_GROUPID, groupid)
				.attribute(PARA_USERID, userid)
				.closeEmptyElement();
			buf.closeElement(ELEMENT_NAME);
			Log.d("IMSDK", "Group Kickoff: " + buf.toString());
			return buf.toString();
		}
		
	}
	/**
	 * Sends set_admin with group_id and jid, the same attribute pair used by the kickoff and deny
	 * requests.
	 */
	static class GroupAbdication extends IQ{

		String groupid;
		String userID;
		public GroupAbdication(String groupid, String userID) {
			this.groupid = IMUtils.getUUID(groupid);
			this.userID = userID;
			setType(IQ.Type.SET);
			setTo(GroupChat.SERVER_ID);
		}
		
		@Override
		public CharSequence getChildElementXML() {
			XmlStringBuilder buf = new XmlStringBuilder();
			buf.halfOpenElement(ELEMENT_NAME);
			buf.xmlnsAttribute(GroupChat.NAMESPACE).rightAngelBracket();
			
			buf.halfOpenElement(ITEM_ABDICATE)
				.attribute(PARA_GROUPID, groupid)
				.attribute(PARA_USERID, userID)
				.closeEmptyElement();
			buf.closeElement(ELEMENT_NAME);
			Log.d("IMSDK", "Group Abdicate: " + buf.toString());
			return buf.toString();
		}
		
	}
	/**
	 * Writes group_nickname before group_id; in XML the order of attributes within an element
	 * carries no meaning.
	 */
	static class GroupNick extends IQ{

		String groupid;
		String mynick;
		public GroupNick(String groupid, String mynick) {
			this.groupid = IMUtils.getUUID(groupid);
			this.mynick = mynick;
			setType(IQ.Type.SET);
			setTo(GroupChat.SERVER_ID);
		}
		
		@Override
		public CharSequence getChildElementXML() {
			XmlStringBuilder buf = new XmlStringBuilder();
			buf.halfOpenElement(ELEMENT_NAME);
			buf.xmlnsAttribute(GroupChat.NAMESPACE).rightAngelBracket();
			
			buf.halfOpenElement(ITEM_NICK)
				.attribute(PARA_NICK, mynick)
				.attribute(PARA_GROUPID, groupid)
				.closeEmptyElement();
			buf.closeElement(ELEMENT_NAME);
			Log.d("IMSDK", "Group Nick: " + buf.toString());
			return buf.toString();
		}
		
	}
	/**
	 * Sends quit_group with group_id only.
	 */
	static class GroupQuit extends IQ{

		String groupid;
		public GroupQuit(String groupid) {
			this.groupid = IMUtils.getUUID(groupid);
			setType(IQ.Type.SET);
			setTo(GroupChat.SERVER_ID);
		}
		
		@Override
		public CharSequence getChildElementXML() {
			XmlStringBuilder buf = new XmlStringBuilder();
			buf.halfOpenElement(ELEMENT_NAME);
			buf.xmlnsAttribute(GroupChat.NAMESPACE).rightAngelBracket();
			
			buf.halfOpenElement(ITEM_QUIT).attribute(PARA_GROUPID, groupid)
				.closeEmptyElement();
			buf.closeElement(ELEMENT_NAME);
			Log.d("IMSDK", "Group Quit: " + buf.toString());
			return buf.toString();
		}
		
	}

}
