/*
 * Callbacks for showing one book member's role and permission flags, and for reporting an
 * operation's outcome.
 */
package com.melvaren.app.members;

import com.melvaren.app.view.BaseView;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Role;

public interface MemberPermissionView extends BaseView{

    /**
     * The three booleans say whether edit, delete and invite are allowed.
     */
    void showMemberPermissions(BookMember member, Role memberRole, boolean hasEditPermission,
                               boolean hasDeletePermission, boolean hasInvitePermission);

    void onResult(boolean isSuccess, String info);

}
