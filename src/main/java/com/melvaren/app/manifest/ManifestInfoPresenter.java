package com.melvaren.app.manifest;

import android.content.Intent;

import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.SalePresenter;
import com.melvaren.app.view.ManifestInputView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * <p>描 述：收入/支出管理器</p>
 * <p>功 能：连接界面与服务</p>
 */

public class ManifestInfoPresenter extends BasePresenter implements SalePresenter {

	private ManifestInputView view;

	private ManifestOperateService manifestService;

	public ManifestInfoPresenter(ManifestInputView view) {
		super(view);
		this.view = view;
	}

	@Override
	public void attachService(ManifestOperateService mManifestService) {
		manifestService = mManifestService;
		refreshView();
	}

	private void refreshView() {
		if (view == null || manifestService == null) {
			return;
		}

		int type = manifestService.getManifestType();
		String code = manifestService.getManifestId();
		// Multiplying by 1000L makes the result a long, so a date of 3,000,000 s gives 3,000,000,000
		// ms without int overflow.
		long date = 1000L * manifestService.getManifestDate();
		String description = manifestService.getManifestDescription();
		double discount = manifestService.getDiscount();
		Contacts contacts = manifestService.getCounterParty();
		String counterParty = contacts != null ? contacts.getName() : "";
		boolean enabled = manifestService.isManifestSettled();
		view.showManifest(type, code, date, description, counterParty, discount, enabled);

		refreshSummary();
	}

	/**
	 * 设置折扣及抹零金额
	 *
	 * @param minimum 折扣率
	 * @param maximum 抹零金额
	 */
	@Override
	public void setRange(double minimum, double maximum) {
		// minimum becomes the discount and maximum the rounded amount. The service must already
		// be attached.
		manifestService.setDiscount(minimum);
		manifestService.setRoundedAmount(maximum);
		refreshSummary();
	}

	/**
	 * 设置抹零金额
	 *
	 * @param value 抹零金额
	 */
	@Override
	public void addAmount(double value) {
		manifestService.setRoundedAmount(value);
		refreshSummary();
	}

	/**
	 * 设置实收
	 *
	 * @param value 实收
	 */
	@Override
	public void setAmount(double value) {
		// Existing transactions are cleared before the paid amount is set, so the summary shows
		// only the new amount.
		manifestService.clearTransactions();
		manifestService.setDiscount(value);
		refreshSummary();
	}

	/**
	 * 清空交易后刷新金额概况
	 */
	@Override
	public void reset() {
		manifestService.clearTransactions();
		refreshSummary();
	}

	/**
	 * 提交开单
	 */
	@Override
	public void submit() {
		setEnabled(false);
	}

	/**
	 * 暂存当前单据，并把单据号和标志交给界面
	 *
	 * @param enabled 交给界面的标志
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (manifestService == null) {
			return;
		}

		// The manifest is stashed even when the view is gone; only the display is skipped.
		String code = manifestService.stashCurrentManifest();
		if (view != null) {
			view.showToggle(code, enabled);
		}
	}

	/**
	 * 设置单据的往来单位
	 *
	 * @param contacts 往来单位
	 */
	@Override
	public void setContact(Contacts contacts) {
		// A null contact changes no data. Type 0 asks the view to select a member; any other type hides loading.
		if (contacts == null) {
			if (view != null) {
				if (manifestService.getManifestType() == 0) {
					view.selectVip();
				} else {
					view.hideLoading();
				}
			}
		} else {
			// Setting a contact does not refresh the view.
			manifestService.setCounterParty(contacts);
		}
	}

	/**
	 * 取消结单
	 */
	@Override
	public void cancel() {
		manifestService.beginManifest(1);
	}

	@Override
	public String[] getPermissions() {
		return new String[] {
				"action.addManifestStart",
				"action.addManifestFinished",
				"action.cardManifestRecharge"
		};
	}

	@Override
	public void handleIntent(Intent intent) {
		String action = intent.getAction();
		if ("action.addManifestStart".equals(action)) {
			if (view != null) {
				refreshView();
			}
		} else if ("action.addManifestFinished".equals(action)) {
			if (view != null) {
				Manifest manifest = intent.getParcelableExtra("extra.manifest");
				view.showExistingManifest(manifest);
			}
		} else if ("action.cardManifestRecharge".equalsIgnoreCase(action)) {
			if (view != null) {
				view.finish();
			}
		} else {
			super.handleIntent(intent);
		}
	}

	@Override
	public void release() {
		this.view = null;
		super.release();
	}

	/**
	 * 刷新金额概况信息
	 */
	private void refreshSummary() {
		if (view != null) {
			double total = manifestService.getTotalAmount();
			double discount = manifestService.getDiscount();
			double roundedAmount = manifestService.getChangeAmount();
			double totalDiscount = manifestService.getTotalDiscount();
			view.showSummary(total, discount, roundedAmount, totalDiscount);
		}
	}
}
