/*
 * Maps a view object and a requested type to a newly built presenter, or to null when no pair
 * matches. Only the class name of the requested type is used, as a lookup key. Each branch pairs
 * one view type, tested with instanceof, with one such name. Branches are tried from top to bottom
 * and the first match wins, so where a name appears more than once, the earlier view type wins for
 * a view implementing both. Each presenter built here receives the view in its constructor, and
 * the class holds no fields, so nothing is kept between calls.
 */
package com.melvaren.app.manifest;

import com.melvaren.app.presenter.AccountPresenter;
import com.melvaren.app.presenter.AccountingPresenter;
import com.melvaren.app.presenter.AmountPresenter;
import com.melvaren.app.presenter.AppInfoPresenter;
import com.melvaren.app.presenter.BackupPresenter;
import com.melvaren.app.presenter.BackupRestorePresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.BluetoothPresenter;
import com.melvaren.app.presenter.CartPresenter;
import com.melvaren.app.presenter.ChartPresenter;
import com.melvaren.app.presenter.CheckoutPresenter;
import com.melvaren.app.presenter.ConfirmPresenter;
import com.melvaren.app.presenter.ContactEditPresenter;
import com.melvaren.app.presenter.ContactExportPresenter;
import com.melvaren.app.manifest.ContactSearchPresenter;
import com.melvaren.app.presenter.ContactsAmountPresenter;
import com.melvaren.app.presenter.DialogPresenter;
import com.melvaren.app.presenter.DrawerPresenter;
import com.melvaren.app.presenter.ExportPresenter;
import com.melvaren.app.presenter.FilterPresenter;
import com.melvaren.app.presenter.ImportPresenter;
import com.melvaren.app.presenter.InventoryPresenter;
import com.melvaren.app.presenter.ManifestBatchPresenter;
import com.melvaren.app.presenter.MemberPresenter;
import com.melvaren.app.presenter.OperateServicePresenter;
import com.melvaren.app.presenter.PaymentPresenter;
import com.melvaren.app.presenter.PickerPresenter;
import com.melvaren.app.presenter.Presenter;
import com.melvaren.app.presenter.PresenterFactory;
import com.melvaren.app.presenter.PreviewPresenter;
import com.melvaren.app.presenter.PrintPresenter;
import com.melvaren.app.presenter.ProductEditPresenter;
import com.melvaren.app.presenter.ReceiptPresenter;
import com.melvaren.app.presenter.ReportPresenter;
import com.melvaren.app.presenter.SalePresenter;
import com.melvaren.app.presenter.ScrollPresenter;
import com.melvaren.app.presenter.SearchPresenter;
import com.melvaren.app.presenter.SearchResultPresenter;
import com.melvaren.app.presenter.SettingsPresenter;
import com.melvaren.app.presenter.ShippingPresenter;
import com.melvaren.app.presenter.ShopPresenter;
import com.melvaren.app.presenter.StatisticsPresenter;
import com.melvaren.app.presenter.SupplierPresenter;
import com.melvaren.app.presenter.SyncPresenter;
import com.melvaren.app.presenter.TabPresenter;
import com.melvaren.app.presenter.TagPresenter;
import com.melvaren.app.presenter.Tagged;
import com.melvaren.app.presenter.TextPresenter;
import com.melvaren.app.presenter.TransactionPresenter;
import com.melvaren.app.presenter.TransferPresenter;
import com.melvaren.app.presenter.listener.ViewActions;
import com.melvaren.app.presenter.AboutPresenter;
import com.melvaren.app.presenter.ActionPresenter;
import com.melvaren.app.presenter.CategoryPresenter;
import com.melvaren.app.presenter.CountPresenter;
import com.melvaren.app.presenter.GuidePresenter;
import com.melvaren.app.presenter.ManagementPresenter;
import com.melvaren.app.presenter.PhotoPresenter;
import com.melvaren.app.presenter.ListItemPresenter;
import com.melvaren.app.presenter.LoadingPresenter;
import com.melvaren.app.presenter.MenuPresenter;
import com.melvaren.app.presenter.ProductListPresenter;
import com.melvaren.app.presenter.RefreshPresenter;
import com.melvaren.app.presenter.ToastPresenter;
import com.melvaren.app.presenter.card.CardRechargeView;
import com.melvaren.app.presenter.card.CardRefundView;
import com.melvaren.app.presenter.cart.ChangeListener;
import com.melvaren.app.presenter.listener.ActionListener;
import com.melvaren.app.presenter.listener.ErrorListener;
import com.melvaren.app.presenter.listener.ResultListener;
import com.melvaren.app.presenter.listener.StateListener;
import com.melvaren.app.presenter.progress.CompleteListener;
import com.melvaren.app.presenter.progress.FailureListener;
import com.melvaren.app.presenter.progress.ProgressListener;
import com.melvaren.app.presenter.report.ReportConsumer;
import com.melvaren.app.presenter.report.ReportDetailView;
import com.melvaren.app.presenter.report.ReportListView;
import com.melvaren.app.presenter.selection.DismissListener;
import com.melvaren.app.presenter.selection.SelectionListener;
import com.melvaren.app.presenter.warehouse.WarehouseAmountView;
import com.melvaren.app.presenter.warehouse.WarehouseListView;
import com.melvaren.app.presenter.warehouse.WarehouseNameView;
import com.melvaren.app.presenter.warehouse.WarehouseRemarkView;
import com.melvaren.app.presenter.warehouse.WarehouseSelectView;
import com.melvaren.app.presenter.impl.user.RegisterPresenter;
import com.melvaren.app.presenter.MePresenter;
import com.melvaren.app.presenter.StoreSettings;
import com.melvaren.app.presenter.guide.ChooseRolePresenter;
import com.melvaren.app.presenter.guide.ChooseStoreTypePresenter;
import com.melvaren.app.presenter.guide.JoinStorePresenter;
import com.melvaren.app.presenter.guide.StoreInfoPresenter;
import com.melvaren.app.presenter.impl.guide.ChooseRolePresenterImpl;
import com.melvaren.app.presenter.impl.guide.ChooseStoreTypePresenterImpl;
import com.melvaren.app.presenter.impl.guide.GuidePresenterImpl;
import com.melvaren.app.presenter.impl.guide.JoinStorePresenterImpl;
import com.melvaren.app.presenter.impl.guide.StoreInfoPresenterImpl;
import com.melvaren.app.presenter.impl.user.LoginPresenterImpl;
import com.melvaren.app.presenter.impl.user.MePresenterImpl;
import com.melvaren.app.presenter.impl.user.StoreSettingsPresenter;
import com.melvaren.app.view.GuideView;
import com.melvaren.app.view.LoginView;
import com.melvaren.app.view.MeView;
import com.melvaren.app.view.guide.ChooseRoleView;
import com.melvaren.app.view.guide.ChooseStoreTypeView;
import com.melvaren.app.view.guide.JoinStoreView;
import com.melvaren.app.view.guide.StoreInfoView;
import com.melvaren.app.accountbook.presenter.AccountBookListPresenter;
import com.melvaren.app.accountbook.presenter.AccountBookSwitchPresenter;
import com.melvaren.app.accountbook.presenter.ClearDataPresenter;
import com.melvaren.app.accountbook.presenter.DeleteAccountBookPresenter;
import com.melvaren.app.accountbook.presenter.EnableAccountBookPresenter;
import com.melvaren.app.presenter.impl.card.CardBalancePresenter;
import com.melvaren.app.presenter.impl.card.CardDiscountListPresenter;
import com.melvaren.app.presenter.impl.card.CardDiscountPresenter;
import com.melvaren.app.presenter.impl.card.CardManifestPresenter;
import com.melvaren.app.presenter.impl.card.CardRechargePresenter;
import com.melvaren.app.presenter.impl.card.StoredCardPresenter;
import com.melvaren.app.presenter.manifest.counting.CountManifestPresenter;
import com.melvaren.app.presenter.manifest.counting.CountingTransactionPresenter;
import com.melvaren.app.presenter.impl.product.ProductPresenter;
import com.melvaren.app.presenter.manifest.profile.BookInfoUpdatePresenter;
import com.melvaren.app.presenter.manifest.profile.BookLocationPresenter;
import com.melvaren.app.presenter.impl.sku.SkuMapPresenter;
import com.melvaren.app.presenter.impl.sku.SkuTypePresenter;
import com.melvaren.app.presenter.impl.sku.SkuValueListPresenter;
import com.melvaren.app.presenter.impl.sku.SkuValuePresenter;
import com.melvaren.app.presenter.manifest.warehouse.WarehouseEditPresenter;
import com.melvaren.app.view.AccountTransactionView;
import com.melvaren.app.view.AccountView;
import com.melvaren.app.view.AppInfoView;
import com.melvaren.app.view.AuthView;
import com.melvaren.app.view.BaseView;
import com.melvaren.app.view.BlankView;
import com.melvaren.app.view.BluetoothView;
import com.melvaren.app.view.BookDetailView;
import com.melvaren.app.view.BookInfoView;
import com.melvaren.app.view.BookMemberListView;
import com.melvaren.app.view.BookMemberView;
import com.melvaren.app.view.BookView;
import com.melvaren.app.view.CartView;
import com.melvaren.app.view.ChartView;
import com.melvaren.app.view.CheckView;
import com.melvaren.app.view.CodeView;
import com.melvaren.app.view.ContactInfoView;
import com.melvaren.app.view.ContactRecordView;
import com.melvaren.app.view.ContactsListView;
import com.melvaren.app.view.ContactsManageView;
import com.melvaren.app.view.ContactsPickerView;
import com.melvaren.app.view.ContactsView;
import com.melvaren.app.view.CustomReportView;
import com.melvaren.app.view.DeleteView;
import com.melvaren.app.view.EmptyView;
import com.melvaren.app.view.FileActionView;
import com.melvaren.app.view.ImportProgressView;
import com.melvaren.app.view.InventoryView;
import com.melvaren.app.view.UserInfoView;
import com.melvaren.app.view.ManageInfoView;
import com.melvaren.app.view.ManageView;
import com.melvaren.app.view.ManifestDetailView;
import com.melvaren.app.view.ManifestEditView;
import com.melvaren.app.view.ManifestInputView;
import com.melvaren.app.view.ManifestListView;
import com.melvaren.app.view.MemberDetailView;
import com.melvaren.app.view.MemberView;
import com.melvaren.app.view.MessageResultView;
import com.melvaren.app.view.MessageView;
import com.melvaren.app.view.NumberInputView;
import com.melvaren.app.view.PlaceholderView;
import com.melvaren.app.view.ProductView;
import com.melvaren.app.view.ProductChooseView;
import com.melvaren.app.view.ReportView;
import com.melvaren.app.view.ResultView;
import com.melvaren.app.view.SaveView;
import com.melvaren.app.view.ServerWindowView;
import com.melvaren.app.view.ServiceBindView;
import com.melvaren.app.view.SettingsView;
import com.melvaren.app.view.StatisticsView;
import com.melvaren.app.view.StatusView;
import com.melvaren.app.view.SummaryReportView;
import com.melvaren.app.view.SwitchView;
import com.melvaren.app.view.TextView2;
import com.melvaren.app.view.TransferView;
import com.melvaren.app.view.UnitListView;
import com.melvaren.app.view.UserView;
import com.melvaren.app.view.VerifyView;
import com.melvaren.app.view.WarehouseView;
import com.melvaren.app.accountbooks.AccountBooksLoadView;
import com.melvaren.app.accountbooks.AccountBooksView;
import com.melvaren.app.accountbooks.BookActionView;
import com.melvaren.app.accountbooks.BookOperationView;
import com.melvaren.app.accountbooks.BookResultView;
import com.melvaren.app.card.CardActionView;
import com.melvaren.app.card.CardBaseView;
import com.melvaren.app.card.CardDiscountView;
import com.melvaren.app.card.CardEmptyView;
import com.melvaren.app.card.CardManifestView;
import com.melvaren.app.card.StoredValueBalanceView;
import com.melvaren.app.counting.CountManifestView;
import com.melvaren.app.counting.CountingTransactionView;
import com.melvaren.app.input.InputView;
import com.melvaren.app.manifest2.ManifestLoadView;
import com.melvaren.app.manifest2.ManifestView;
import com.melvaren.app.members.MemberPermissionView;
import com.melvaren.app.product.ProductBaseView;
import com.melvaren.app.product.ProductListView;
import com.melvaren.app.profile.ProfileActionView;
import com.melvaren.app.profile.ProfileEditView;
import com.melvaren.app.profile.ProfileFieldView;
import com.melvaren.app.sku.SkuTypeView;
import com.melvaren.app.sku.SkuValueListView;
import com.melvaren.app.sku.SkuValueMapView;
import com.melvaren.app.sku.SkuValueOptionView;
import com.melvaren.app.ui.product.ManifestOperationView;

/**
 * 根据视图类型和所请求的Presenter接口创建对应的Presenter，没有匹配时返回null。
 */

public class ReceiverFactory implements PresenterFactory {
    /**
     * Walks one long if-else chain and assigns presenter exactly once before the single return.
     * Adding a pair means inserting a branch at the right place: a new branch placed below an
     * earlier one that tests the same name loses every view that also passes the earlier view
     * test.
     */
    @Override
    public Presenter createPresenter(BaseView view, Class modelType) {
        // Only the name of modelType is used, so a null modelType throws NullPointerException
        // here, before any branch runs. Names are full binary class names; for example
        // CartPresenter.class gives com.melvaren.app.presenter.CartPresenter.
        String modelName = modelType.getName();
        // Declared as BasePresenter, so the compiler requires each class built below to be a
        // BasePresenter, while the method itself only promises a Presenter.
        BasePresenter presenter;
        // A null view fails every instanceof test below. Only the two branches that skip the view
        // check (CountPresenter and ChartPresenter) can then return a presenter, and that
        // presenter is built with a null view.
        if (view instanceof SettingsView && modelName.equals(ProductListPresenter.class.getName())) {
            presenter = new StartupPresenter((SettingsView) view);
        } else if (view instanceof UserView && modelName.equals(ScrollPresenter.class.getName())) {
            presenter = new AutoRegisterPresenter((UserView) view);
        } else if (view instanceof MemberDetailView && modelName.equals(BackupPresenter.class.getName())) {
            presenter = new AuthorizePresenter((MemberDetailView) view);
        } else if (view instanceof ManifestView && modelName.equals(ManifestBatchPresenter.class.getName())) {
            // ManifestListPresenter is not imported, so it is the class of this package.
            // ManifestListPresenter2 is a separate class, built in two later branches.
            presenter = new ManifestListPresenter((ManifestView) view);
        } else if (view instanceof StatisticsView && modelName.equals(TransactionPresenter.class.getName())) {
            // The unqualified ManifestPresenter is not imported, so it resolves to
            // com.melvaren.app.manifest.ManifestPresenter. The key
            // com.melvaren.app.presenter.ManifestPresenter, tested further down, is a different
            // class.
            presenter = new ManifestPresenter((StatisticsView) view);
        } else if (view instanceof ManifestInputView && modelName.equals(SalePresenter.class.getName())) {
            presenter = new ManifestInfoPresenter((ManifestInputView) view);
        } else if (view instanceof ProductChooseView && modelName.equals(ProductEditPresenter.class.getName())) {
            presenter = new ManifestGoodsPresenter((ProductChooseView) view);
        } else if (view instanceof ManifestDetailView && modelName.equals(AmountPresenter.class.getName())) {
            presenter = new ManifestOperatePresenter((ManifestDetailView) view);
        } else if (view instanceof ManifestEditView && modelName.equals(SearchPresenter.class.getName())) {
            presenter = new ManifestPayPresenter((ManifestEditView) view);
        } else if (view instanceof AppInfoView && modelName.equals(AppInfoPresenter.class.getName())) {
            presenter = new AppUpdatePresenter((AppInfoView) view);
        } else if (view instanceof BluetoothView && modelName.equals(BluetoothPresenter.class.getName())) {
            presenter = new BluetoothPrinterPresenter((BluetoothView) view);
        } else if (view instanceof ContactsManageView && modelName.equals(TextPresenter.class.getName())) {
            presenter = new ContactsPresenter((ContactsManageView) view);
        } else if (view instanceof NumberInputView && modelName.equals(ContactExportPresenter.class.getName())) {
            presenter = new ContactSavePresenter((NumberInputView) view);
        } else if (view instanceof ReportView && modelName.equals(AccountPresenter.class.getName())) {
            presenter = new ManifestFormPresenter((ReportView) view);
        } else if (view instanceof ManifestListView && modelName.equalsIgnoreCase(OperateServicePresenter.class.getName())) {
            presenter = new ManifestListPresenter2(view);
        } else if (view instanceof BookView && modelName.equals(com.melvaren.app.presenter.ManifestPresenter.class.getName())) {
            presenter = new ManifestDetailPresenter((BookView) view);
        } else if (view instanceof UserInfoView && modelName.equals(Tagged.class.getName())) {
            presenter = new UserInfoPresenter((UserInfoView) view);
        } else if (view instanceof ImportProgressView && modelName.equals(ExportPresenter.class.getName())) {
            presenter = new AccountSummaryPresenter((ImportProgressView) view);
        } else if (view instanceof AccountBooksLoadView && modelName.equals(ViewActions.class.getName())) {
            presenter = new AccountBookListPresenter((AccountBooksLoadView) view);
        } else if (view instanceof AppInfoView && modelName.equalsIgnoreCase(AppInfoPresenter.class.getName())) {
            presenter = new AppUpdatePresenter((AppInfoView) view);
        } else if (view instanceof BookDetailView && modelName.equalsIgnoreCase(ActionPresenter.class.getName())) {
            // Built from the uncast view. The instanceof test still ensures that only a
            // BookDetailView arrives, and the same holds for the two profile presenters that
            // follow.
            presenter = new BookInfoPresenter(view);
        } else if (view instanceof ManageView && modelName.equalsIgnoreCase(MenuPresenter.class.getName())) {
            presenter = new BookMemberPresenter2((ManageView) view);
        } else if (view instanceof ProfileEditView && modelName.equalsIgnoreCase(ProgressListener.class.getName())) {
            // BookInfoUpdatePresenter and BookLocationPresenter come from
            // com.melvaren.app.presenter.manifest.profile. The progress listener types
            // ProgressListener and FailureListener serve only as their keys.
            presenter = new BookInfoUpdatePresenter(view);
        } else if (view instanceof ProfileFieldView && modelName.equalsIgnoreCase(FailureListener.class.getName())) {
            presenter = new BookLocationPresenter(view);
        } else if (view instanceof MessageView && modelName.equalsIgnoreCase(CategoryPresenter.class.getName())) {
            // LoginPresenter is not imported, so it is the class of this package. The key
            // com.melvaren.app.presenter.LoginPresenter, tested near the end, yields
            // LoginPresenterImpl instead.
            presenter = new LoginPresenter((MessageView) view);
        } else if (view instanceof InputView && modelName.equalsIgnoreCase(com.melvaren.app.presenter.contacts.ContactsView.class.getName())) {
            presenter = new RegisterPresenter(view);
        } else if (view instanceof ServiceBindView && modelName.equalsIgnoreCase(RefreshPresenter.class.getName())) {
            presenter = new ManifestServicePresenter((ServiceBindView) view);
        } else if (view instanceof StatusView && modelName.equalsIgnoreCase(LoadingPresenter.class.getName())) {
            presenter = new AccountSyncPresenter((StatusView) view);
        } else if (view instanceof AccountBooksView && modelName.equalsIgnoreCase(ActionListener.class.getName())) {
            presenter = new AccountBookSwitchPresenter(view);
        } else if (view instanceof MemberPermissionView && modelName.equalsIgnoreCase(ChangeListener.class.getName())) {
            // Three different BookMemberPresenter classes are built in this method: the
            // com.melvaren.app.member.presenter one here, the
            // com.melvaren.app.presenter.manifest.member one next, and the unqualified one of this
            // package for BookMemberView.
            presenter = new com.melvaren.app.member.presenter.BookMemberPresenter((MemberPermissionView) view);
        } else if (view instanceof BookMemberListView && modelName.equalsIgnoreCase(DialogPresenter.class.getName())) {
            presenter = new com.melvaren.app.presenter.manifest.member.BookMemberPresenter((BookMemberListView) view);
        } else if (view instanceof CheckView && modelName.equalsIgnoreCase(AboutPresenter.class.getName())) {
            presenter = new AccountActionPresenter((CheckView) view);
        } else if (view instanceof ManifestLoadView && modelName.equalsIgnoreCase(ListItemPresenter.class.getName())) {
            presenter = new ManifestServicePresenter2((ManifestLoadView) view);
        } else if (view instanceof ProfileActionView && modelName.equalsIgnoreCase(CompleteListener.class.getName())) {
            // AccountBookSwitchHandler gets the view uncast, as do LocationPresenter and
            // TransactionListPresenter further down.
            presenter = new AccountBookSwitchHandler(view);
        } else if (view instanceof MemberView && modelName.equalsIgnoreCase(CheckoutPresenter.class.getName())) {
            presenter = new CheckMemberStatusReceiver((MemberView) view);
        } else if (modelName.equalsIgnoreCase(CountPresenter.class.getName())) {
            presenter = new ChannelDetector(view);
        } else if (view instanceof TransferView && modelName.equalsIgnoreCase(MemberPresenter.class.getName())) {
            presenter = new LocationPresenter(view);
        } else if (view instanceof CodeView && modelName.equalsIgnoreCase(PaymentPresenter.class.getName())) {
            presenter = new BackgroundImagePresenter((CodeView) view);
        } else if (view instanceof VerifyView && modelName.equalsIgnoreCase(PrintPresenter.class.getName())) {
            presenter = new QuitAccountBookPresenter((VerifyView) view);
        } else if (view instanceof MessageResultView && modelName.equals(ConfirmPresenter.class.getName())) {
            presenter = new ActivityResultPresenter((MessageResultView) view);
        } else if (view instanceof SkuValueMapView && modelName.equalsIgnoreCase(ReportDetailView.class.getName())) {
            presenter = new SkuMapPresenter((SkuValueMapView) view);
        } else if (view instanceof SkuValueOptionView && modelName.equalsIgnoreCase(ReportListView.class.getName())) {
            presenter = new SkuValueListPresenter((SkuValueOptionView) view);
        } else if (view instanceof SkuTypeView && modelName.equalsIgnoreCase(ReportConsumer.class.getName())) {
            presenter = new SkuTypePresenter((SkuTypeView) view);
        } else if (view instanceof SkuValueListView && modelName.equalsIgnoreCase(com.melvaren.app.presenter.report.ReportView.class.getName())) {
            presenter = new SkuValuePresenter((SkuValueListView) view);
        } else if (view instanceof ProductBaseView && modelName.equalsIgnoreCase(CardRechargeView.class.getName())) {
            // ProductPresenter here is the imported impl.product class. The name
            // com.melvaren.app.presenter.ProductPresenter, tested near the end, is a different
            // type used as a key.
            presenter = new ProductPresenter((ProductBaseView) view);
        } else if (view instanceof BookResultView && modelName.equalsIgnoreCase(StateListener.class.getName())) {
            presenter = new EnableAccountBookPresenter((BookResultView) view);
        } else if (view instanceof ContactsListView && modelName.equalsIgnoreCase(com.melvaren.app.presenter.RegisterPresenter.class.getName())) {
            presenter = new ContactLoadPresenter((ContactsListView) view);
        } else if (view instanceof ContactsPickerView && modelName.equalsIgnoreCase(SettingsPresenter.class.getName())) {
            presenter = new ContactSearchPresenter((ContactsPickerView) view);
        } else if (view instanceof ChartView && modelName.equalsIgnoreCase(ReceiptPresenter.class.getName())) {
            presenter = new InventoryReportPresenter((ChartView) view);
        } else if (view instanceof BookInfoView && modelName.equalsIgnoreCase(ReportPresenter.class.getName())) {
            // BookInfoLoader is built here and again for a BookInfoListener asking for
            // ManifestPrintPresenter, and both branches pass the view uncast.
            presenter = new BookInfoLoader(view);
        } else if (view instanceof InventoryView && modelName.equalsIgnoreCase(PreviewPresenter.class.getName())) {
            presenter = new InventoryLoader((InventoryView) view);
        } else if (view instanceof AuthView && modelName.equalsIgnoreCase(TagPresenter.class.getName())) {
            presenter = new ValidateUserPresenter((AuthView) view);
        } else if (view instanceof BookActionView && modelName.equalsIgnoreCase(ResultListener.class.getName())) {
            presenter = new ClearDataPresenter((BookActionView) view);
        } else if (view instanceof BookOperationView && modelName.equalsIgnoreCase(ErrorListener.class.getName())) {
            presenter = new DeleteAccountBookPresenter((BookOperationView) view);
        } else if (view instanceof ContactRecordView && modelName.equalsIgnoreCase(SyncPresenter.class.getName())) {
            presenter = new CounterPartyPresenter2((ContactRecordView) view);
        } else if (view instanceof AccountTransactionView && modelName.equalsIgnoreCase(AccountingPresenter.class.getName())) {
            presenter = new TransactionListPresenter(view);
        } else if (view instanceof ServerWindowView && modelName.equalsIgnoreCase(InventoryPresenter.class.getName())) {
            presenter = new ServiceWindowPresenter((ServerWindowView) view);
        } else if (view instanceof CardDiscountView && modelName.equalsIgnoreCase(WarehouseAmountView.class.getName())) {
            presenter = new CardDiscountPresenter((CardDiscountView) view);
        } else if (view instanceof CardEmptyView && modelName.equalsIgnoreCase(WarehouseSelectView.class.getName())) {
            presenter = new CardDiscountListPresenter((CardEmptyView) view);
        } else if (view instanceof CardManifestView && modelName.equalsIgnoreCase(WarehouseRemarkView.class.getName())) {
            presenter = new CardManifestPresenter((CardManifestView) view);
        } else if (view instanceof StoredValueBalanceView && modelName.equalsIgnoreCase(WarehouseNameView.class.getName())) {
            presenter = new CardBalancePresenter((StoredValueBalanceView) view);
        } else if (view instanceof ContactsView && modelName.equalsIgnoreCase(ContactEditPresenter.class.getName())) {
            presenter = new ContactPresenter((ContactsView) view);
        } else if (view instanceof CardActionView && modelName.equalsIgnoreCase(ContactsAmountPresenter.class.getName())) {
            presenter = new CardRechargePresenter((CardActionView) view);
        } else if (view instanceof CardBaseView && modelName.equalsIgnoreCase(WarehouseListView.class.getName())) {
            presenter = new StoredCardPresenter((CardBaseView) view);
        } else if (view instanceof EmptyView && modelName.equalsIgnoreCase(ShippingPresenter.class.getName())) {
            presenter = new ViewBoundPresenter((EmptyView) view);
        } else if (view instanceof ContactInfoView && modelName.equalsIgnoreCase(TransferPresenter.class.getName())) {
            presenter = new CounterPartyPresenter((ContactInfoView) view);
        } else if (view instanceof BlankView && modelName.equalsIgnoreCase(DrawerPresenter.class.getName())) {
            // Qualified because the simple name SettingsPresenter is taken by the import from
            // com.melvaren.app.presenter.
            presenter = new com.melvaren.app.manifest.SettingsPresenter((BlankView) view);
        } else if (view instanceof PlaceholderView && modelName.equalsIgnoreCase(TabPresenter.class.getName())) {
            presenter = new ContactListPresenter((PlaceholderView) view);
        } else if (view instanceof BookMemberView && modelName.equalsIgnoreCase(FilterPresenter.class.getName())) {
            // Unqualified and not imported, so this is the BookMemberPresenter of this package.
            presenter = new BookMemberPresenter((BookMemberView) view);
        } else if (view instanceof SaveView && modelName.equalsIgnoreCase(StatisticsPresenter.class.getName())) {
            presenter = new InvitePresenter((SaveView) view);
        } else if (view instanceof DeleteView && modelName.equalsIgnoreCase(ShopPresenter.class.getName())) {
            presenter = new JoinAccountBookPresenter((DeleteView) view);
        } else if (view instanceof SwitchView && modelName.equalsIgnoreCase(SupplierPresenter.class.getName())) {
            presenter = new LogoutPresenter((SwitchView) view);
        } else if (view instanceof FileActionView && modelName.equalsIgnoreCase(PhotoPresenter.class.getName())) {
            presenter = new TakePhotoPresenter((FileActionView) view);
        } else if (view instanceof ProductListView && modelName.equalsIgnoreCase(CardRefundView.class.getName())) {
            // Qualified because the simple name ProductListPresenter is the imported key tested by
            // the first branch.
            presenter = new com.melvaren.app.presenter.impl.product.ProductListPresenter((ProductListView) view);
        } else if (view instanceof CountManifestView && modelName.equalsIgnoreCase(SelectionListener.class.getName())) {
            presenter = new CountManifestPresenter((CountManifestView) view);
        } else if (view instanceof CountingTransactionView && modelName.equalsIgnoreCase(DismissListener.class.getName())) {
            presenter = new CountingTransactionPresenter((CountingTransactionView) view);
        } else if (view instanceof SummaryReportView && modelName.equalsIgnoreCase(PickerPresenter.class.getName())) {
            presenter = new CustomSummaryReportPresenter((SummaryReportView) view);
        } else if (view instanceof CustomReportView && modelName.equalsIgnoreCase(SearchResultPresenter.class.getName())) {
            presenter = new CustomDetailReportPresenter((CustomReportView) view);
        } else if (view instanceof ManageInfoView && modelName.equalsIgnoreCase(ManagementPresenter.class.getName())) {
            presenter = new ManageInfoPresenter((ManageInfoView) view);
        } else if (view instanceof UnitListView && modelName.equalsIgnoreCase(ImportPresenter.class.getName())) {
            presenter = new UnitListPresenter((UnitListView) view);
        } else if (view instanceof WarehouseView && modelName.equalsIgnoreCase(BackupRestorePresenter.class.getName())) {
            presenter = new WarehouseEditPresenter((WarehouseView) view);
        } else if (view instanceof ResultView && modelName.equalsIgnoreCase(ImportPresenter.class.getName())) {
            presenter = new ImportProductReceiver((ResultView) view);
        } else if (view instanceof AccountView && modelName.equalsIgnoreCase(ToastPresenter.class.getName())) {
            presenter = new AccountListLoader((AccountView) view);
        } else if (view instanceof TextView2 && modelName.equalsIgnoreCase(CheckoutPresenter.class.getName())) {
            presenter = new QrScanPresenter((TextView2) view);
        } else if (view instanceof ProductView && modelName.equals(com.melvaren.app.presenter.ProductPresenter.class.getName())) {
            presenter = new ProductGroupLoader((ProductView) view);
        } else if (view instanceof CartView && modelName.equals(CartPresenter.class.getName())) {
            presenter = new CartOperatePresenter((CartView) view);
        } else if (view instanceof ManifestOperationView && modelName.equals(com.melvaren.app.presenter.ManifestPresenter.class.getName())) {
            presenter = new ManifestOperationBinder((ManifestOperationView) view);
        } else if (modelName.equals(com.melvaren.app.presenter.ManifestLoadPresenter.class.getName())) {
            presenter = new ManifestLoader(view);
        } else if (view instanceof com.melvaren.app.view.ManifestListener && modelName.equals(com.melvaren.app.presenter.ManifestEditPresenter.class.getName())) {
            presenter = new ManifestEditHelper(view);
        } else if (view instanceof com.melvaren.app.listener.ManifestListener && modelName.equals(com.melvaren.app.presenter.ManifestOperateHelper.class.getName())) {
            presenter = new ManifestListPresenter2(view);
        } else if (view instanceof com.melvaren.app.listener.KeyboardActionListener && modelName.equals(com.melvaren.app.presenter.CashPayPresenter.class.getName())) {
            presenter = new CashPaymentPresenter((com.melvaren.app.listener.KeyboardActionListener) view);
        } else if (view instanceof com.melvaren.app.view.SettlementView && modelName.equals(PaymentPresenter.class.getName())) {
            presenter = new SettlementPresenter((com.melvaren.app.view.SettlementView) view);
        } else if (view instanceof com.melvaren.app.listener.BookInfoListener && modelName.equals(com.melvaren.app.presenter.ManifestPrintPresenter.class.getName())) {
            presenter = new BookInfoLoader(view);
        } else if (view instanceof LoginView && modelName.equals(com.melvaren.app.presenter.LoginPresenter.class.getName())) {
            presenter = new LoginPresenterImpl((LoginView) view);
        } else if (view instanceof MeView && modelName.equals(MePresenter.class.getName())) {
            presenter = new MePresenterImpl((MeView) view);
        } else if (modelName.equals(StoreSettings.class.getName())) {
            presenter = new StoreSettingsPresenter(view);
        } else if (view instanceof GuideView && modelName.equals(GuidePresenter.class.getName())) {
            presenter = new GuidePresenterImpl((GuideView) view);
        } else if (view instanceof ChooseRoleView && modelName.equals(ChooseRolePresenter.class.getName())) {
            presenter = new ChooseRolePresenterImpl((ChooseRoleView) view);
        } else if (view instanceof ChooseStoreTypeView && modelName.equals(ChooseStoreTypePresenter.class.getName())) {
            presenter = new ChooseStoreTypePresenterImpl((ChooseStoreTypeView) view);
        } else if (view instanceof JoinStoreView && modelName.equals(JoinStorePresenter.class.getName())) {
            presenter = new JoinStorePresenterImpl((JoinStoreView) view);
        } else if (view instanceof StoreInfoView && modelName.equals(StoreInfoPresenter.class.getName())) {
            presenter = new StoreInfoPresenterImpl((StoreInfoView) view);
        } else if (modelName.equalsIgnoreCase(ChartPresenter.class.getName())) {
            presenter = new SimplePresenter(view);
        } else {
            presenter = null;
        }
        return presenter;
    }
}
