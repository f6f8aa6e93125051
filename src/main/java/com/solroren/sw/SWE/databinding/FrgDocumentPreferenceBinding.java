/*
 * Holds typed, non-null references to the views of the frg_document_preference layout, so callers
 * reach each widget through a field instead of repeated id lookups. Control enters through
 * inflate, which builds the view tree from the layout resource, optionally attaches it to a
 * parent, and then passes the tree to bind. bind can also be called directly on a tree that
 * already exists. It looks up every required id in a fixed order and builds the object only when
 * all of them are found; otherwise it throws a NullPointerException naming the first missing id.
 * The layout's root serves both as docPrefNavContainer and as the view getRoot returns.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widgets.LinearLayoutTouchEventInterceptor;
import com.solroren.sw.general.outlets_task.details.StyledSpinner;

/**
 * Instances never change: every view field is final and set once by the private constructor, so a
 * binding always refers to the one tree it was built from. A second inflation of the layout needs
 * a new instance obtained through inflate or bind.
 */
public final class FrgDocumentPreferenceBinding implements ViewBinding {
  /**
   * Kept private because getRoot exposes it. When built by bind it is the same object as
   * docPrefNavContainer, so either name reaches the layout's outer ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * addDocument, nextDocument and previousDocument are plain ImageViews. This class sets no
   * listener or state on any view it holds, so every behavior comes from the code that owns the
   * binding.
   */
  @NonNull
  public final ImageView addDocument;

  /**
   * Its type is the project's own view class, so the lookup in bind must find a view of exactly
   * that class (or a subclass) under custom_fields_container.
   */
  @NonNull
  public final LinearLayoutTouchEventInterceptor customFieldsContainer;

  /**
   * Not looked up by id: bind fills it by casting the root view itself, so it equals getRoot().
   * Any change made through it, such as visibility or padding, applies to the whole layout.
   */
  @NonNull
  public final ConstraintLayout docPrefNavContainer;

  @NonNull
  public final TextView documentNumber;

  /**
   * The spinner fields all share this type. bind checks only that each exists and has this class,
   * never its adapter or selection, so those must be set by the caller before use.
   */
  @NonNull
  public final StyledSpinner frgDocumentPreferenceAgreement;

  @NonNull
  public final EditText frgDocumentPreferenceAgreementDate;

  /**
   * A TextInputLayout wrapper, not the text field itself. Its text is reached through
   * getEditText(), which returns null if the wrapper holds no EditText child.
   */
  @NonNull
  public final TextInputLayout frgDocumentPreferenceAgreementNumber;

  @NonNull
  public final LinearLayout frgDocumentPreferenceAgreementPresentLinearLayout;

  /**
   * Same wrapper type as frgDocumentPreferenceAgreementNumber, so reads and writes of the series
   * text also go through getEditText(). Error text can be set on the wrapper itself with setError.
   */
  @NonNull
  public final TextInputLayout frgDocumentPreferenceAgreementSeries;

  @NonNull
  public final EditText frgDocumentPreferenceAllowShipment;

  @NonNull
  public final LinearLayout frgDocumentPreferenceAllowShipmentArea;

  @NonNull
  public final EditText frgDocumentPreferenceCommentT;

  @NonNull
  public final EditText frgDocumentPreferenceCustomer;

  @NonNull
  public final StyledSpinner frgDocumentPreferenceDeliveryDate;

  @NonNull
  public final EditText frgDocumentPreferenceDeliveryEdit;

  @NonNull
  public final LinearLayout frgDocumentPreferenceDeliveryEditContainer;

  @NonNull
  public final StyledSpinner frgDocumentPreferenceDeliverySpinner;

  @NonNull
  public final StyledSpinner frgDocumentPreferenceDeliveryType;

  @NonNull
  public final StyledSpinner frgDocumentPreferenceDistributorLegalFace;

  @NonNull
  public final StyledSpinner frgDocumentPreferenceDocument;

  @NonNull
  public final EditText frgDocumentPreferenceExecuteTo;

  @NonNull
  public final StyledSpinner frgDocumentPreferenceInvestment;

  @NonNull
  public final LinearLayout frgDocumentPreferenceLinearLayoutBaseOrder;

  @NonNull
  public final TextView frgDocumentPreferenceLinearLayoutBaseOrderNo;

  @NonNull
  public final LinearLayout frgDocumentPreferenceLinearLayoutExecuteTo;

  @NonNull
  public final StyledSpinner frgDocumentPreferenceNewPost;

  @NonNull
  public final LinearLayout frgDocumentPreferenceNewPostContainer;

  @NonNull
  public final LinearLayout frgDocumentPreferenceNextVisitContainer;

  @NonNull
  public final EditText frgDocumentPreferenceNextVisitDate;

  @NonNull
  public final StyledSpinner frgDocumentPreferenceOperation;

  @NonNull
  public final StyledSpinner frgDocumentPreferenceOutletLegalFace;

  @NonNull
  public final LinearLayout frgDocumentPreferenceOutletLegalFaceContainer;

  @NonNull
  public final StyledSpinner frgDocumentPreferencePayForm;

  @NonNull
  public final EditText frgDocumentPreferencePaymentDate;

  @NonNull
  public final LinearLayout frgDocumentPreferencePaymentDateContainer;

  @NonNull
  public final CheckedTextView frgDocumentPreferencePaymentFactCheckBox;

  @NonNull
  public final RelativeLayout frgDocumentPreferencePaymentFactContainer;

  @NonNull
  public final EditText frgDocumentPreferencePhone;

  @NonNull
  public final EditText frgDocumentPreferenceRecipient;

  @NonNull
  public final CheckedTextView frgDocumentPreferenceRecommendedOrderCheckBox;

  @NonNull
  public final RelativeLayout frgDocumentPreferenceRecommendedOrderContainer;

  @NonNull
  public final StyledSpinner frgDocumentPreferenceUnits;

  @NonNull
  public final StyledSpinner frgDocumentPreferenceWarehouse;

  /**
   * Distinct from docPrefNavContainer: this one is found by the nav_container id inside the tree,
   * while docPrefNavContainer is the root view.
   */
  @NonNull
  public final ConstraintLayout navContainer;

  @NonNull
  public final ImageView nextDocument;

  @NonNull
  public final TextView orderSum;

  @NonNull
  public final ImageView previousDocument;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final AppCompatButton templateButton;

  /**
   * Private, so bind is the only way to build an instance. It stores each argument as given,
   * without checks, and relies on bind having already shown every one to be non-null. Arguments
   * follow field order, so adding a view means changing the field list, this parameter list, the
   * assignments and the call in bind together.
   */
  private FrgDocumentPreferenceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addDocument,
      @NonNull LinearLayoutTouchEventInterceptor customFieldsContainer,
      @NonNull ConstraintLayout docPrefNavContainer, @NonNull TextView documentNumber,
      @NonNull StyledSpinner frgDocumentPreferenceAgreement,
      @NonNull EditText frgDocumentPreferenceAgreementDate,
      @NonNull TextInputLayout frgDocumentPreferenceAgreementNumber,
      @NonNull LinearLayout frgDocumentPreferenceAgreementPresentLinearLayout,
      @NonNull TextInputLayout frgDocumentPreferenceAgreementSeries,
      @NonNull EditText frgDocumentPreferenceAllowShipment,
      @NonNull LinearLayout frgDocumentPreferenceAllowShipmentArea,
      @NonNull EditText frgDocumentPreferenceCommentT,
      @NonNull EditText frgDocumentPreferenceCustomer,
      @NonNull StyledSpinner frgDocumentPreferenceDeliveryDate,
      @NonNull EditText frgDocumentPreferenceDeliveryEdit,
      @NonNull LinearLayout frgDocumentPreferenceDeliveryEditContainer,
      @NonNull StyledSpinner frgDocumentPreferenceDeliverySpinner,
      @NonNull StyledSpinner frgDocumentPreferenceDeliveryType,
      @NonNull StyledSpinner frgDocumentPreferenceDistributorLegalFace,
      @NonNull StyledSpinner frgDocumentPreferenceDocument,
      @NonNull EditText frgDocumentPreferenceExecuteTo,
      @NonNull StyledSpinner frgDocumentPreferenceInvestment,
      @NonNull LinearLayout frgDocumentPreferenceLinearLayoutBaseOrder,
      @NonNull TextView frgDocumentPreferenceLinearLayoutBaseOrderNo,
      @NonNull LinearLayout frgDocumentPreferenceLinearLayoutExecuteTo,
      @NonNull StyledSpinner frgDocumentPreferenceNewPost,
      @NonNull LinearLayout frgDocumentPreferenceNewPostContainer,
      @NonNull LinearLayout frgDocumentPreferenceNextVisitContainer,
      @NonNull EditText frgDocumentPreferenceNextVisitDate,
      @NonNull StyledSpinner frgDocumentPreferenceOperation,
      @NonNull StyledSpinner frgDocumentPreferenceOutletLegalFace,
      @NonNull LinearLayout frgDocumentPreferenceOutletLegalFaceContainer,
      @NonNull StyledSpinner frgDocumentPreferencePayForm,
      @NonNull EditText frgDocumentPreferencePaymentDate,
      @NonNull LinearLayout frgDocumentPreferencePaymentDateContainer,
      @NonNull CheckedTextView frgDocumentPreferencePaymentFactCheckBox,
      @NonNull RelativeLayout frgDocumentPreferencePaymentFactContainer,
      @NonNull EditText frgDocumentPreferencePhone,
      @NonNull EditText frgDocumentPreferenceRecipient,
      @NonNull CheckedTextView frgDocumentPreferenceRecommendedOrderCheckBox,
      @NonNull RelativeLayout frgDocumentPreferenceRecommendedOrderContainer,
      @NonNull StyledSpinner frgDocumentPreferenceUnits,
      @NonNull StyledSpinner frgDocumentPreferenceWarehouse,
      @NonNull ConstraintLayout navContainer, @NonNull ImageView nextDocument,
      @NonNull TextView orderSum, @NonNull ImageView previousDocument,
      @NonNull ScrollView scrollView, @NonNull AppCompatButton templateButton) {
    // When called from bind, rootView and docPrefNavContainer arrive as the same object, so both
    // fields end up pointing at one ConstraintLayout.
    this.rootView = rootView;
    this.addDocument = addDocument;
    this.customFieldsContainer = customFieldsContainer;
    this.docPrefNavContainer = docPrefNavContainer;
    this.documentNumber = documentNumber;
    this.frgDocumentPreferenceAgreement = frgDocumentPreferenceAgreement;
    this.frgDocumentPreferenceAgreementDate = frgDocumentPreferenceAgreementDate;
    this.frgDocumentPreferenceAgreementNumber = frgDocumentPreferenceAgreementNumber;
    this.frgDocumentPreferenceAgreementPresentLinearLayout = frgDocumentPreferenceAgreementPresentLinearLayout;
    this.frgDocumentPreferenceAgreementSeries = frgDocumentPreferenceAgreementSeries;
    this.frgDocumentPreferenceAllowShipment = frgDocumentPreferenceAllowShipment;
    this.frgDocumentPreferenceAllowShipmentArea = frgDocumentPreferenceAllowShipmentArea;
    this.frgDocumentPreferenceCommentT = frgDocumentPreferenceCommentT;
    this.frgDocumentPreferenceCustomer = frgDocumentPreferenceCustomer;
    this.frgDocumentPreferenceDeliveryDate = frgDocumentPreferenceDeliveryDate;
    this.frgDocumentPreferenceDeliveryEdit = frgDocumentPreferenceDeliveryEdit;
    this.frgDocumentPreferenceDeliveryEditContainer = frgDocumentPreferenceDeliveryEditContainer;
    this.frgDocumentPreferenceDeliverySpinner = frgDocumentPreferenceDeliverySpinner;
    this.frgDocumentPreferenceDeliveryType = frgDocumentPreferenceDeliveryType;
    this.frgDocumentPreferenceDistributorLegalFace = frgDocumentPreferenceDistributorLegalFace;
    this.frgDocumentPreferenceDocument = frgDocumentPreferenceDocument;
    this.frgDocumentPreferenceExecuteTo = frgDocumentPreferenceExecuteTo;
    this.frgDocumentPreferenceInvestment = frgDocumentPreferenceInvestment;
    this.frgDocumentPreferenceLinearLayoutBaseOrder = frgDocumentPreferenceLinearLayoutBaseOrder;
    this.frgDocumentPreferenceLinearLayoutBaseOrderNo = frgDocumentPreferenceLinearLayoutBaseOrderNo;
    this.frgDocumentPreferenceLinearLayoutExecuteTo = frgDocumentPreferenceLinearLayoutExecuteTo;
    this.frgDocumentPreferenceNewPost = frgDocumentPreferenceNewPost;
    this.frgDocumentPreferenceNewPostContainer = frgDocumentPreferenceNewPostContainer;
    this.frgDocumentPreferenceNextVisitContainer = frgDocumentPreferenceNextVisitContainer;
    this.frgDocumentPreferenceNextVisitDate = frgDocumentPreferenceNextVisitDate;
    this.frgDocumentPreferenceOperation = frgDocumentPreferenceOperation;
    this.frgDocumentPreferenceOutletLegalFace = frgDocumentPreferenceOutletLegalFace;
    this.frgDocumentPreferenceOutletLegalFaceContainer = frgDocumentPreferenceOutletLegalFaceContainer;
    this.frgDocumentPreferencePayForm = frgDocumentPreferencePayForm;
    this.frgDocumentPreferencePaymentDate = frgDocumentPreferencePaymentDate;
    this.frgDocumentPreferencePaymentDateContainer = frgDocumentPreferencePaymentDateContainer;
    this.frgDocumentPreferencePaymentFactCheckBox = frgDocumentPreferencePaymentFactCheckBox;
    this.frgDocumentPreferencePaymentFactContainer = frgDocumentPreferencePaymentFactContainer;
    this.frgDocumentPreferencePhone = frgDocumentPreferencePhone;
    this.frgDocumentPreferenceRecipient = frgDocumentPreferenceRecipient;
    this.frgDocumentPreferenceRecommendedOrderCheckBox = frgDocumentPreferenceRecommendedOrderCheckBox;
    this.frgDocumentPreferenceRecommendedOrderContainer = frgDocumentPreferenceRecommendedOrderContainer;
    this.frgDocumentPreferenceUnits = frgDocumentPreferenceUnits;
    this.frgDocumentPreferenceWarehouse = frgDocumentPreferenceWarehouse;
    this.navContainer = navContainer;
    this.nextDocument = nextDocument;
    this.orderSum = orderSum;
    this.previousDocument = previousDocument;
    this.scrollView = scrollView;
    this.templateButton = templateButton;
  }

  /**
   * Returns the narrower ConstraintLayout type, which the ViewBinding interface allows because it
   * only promises a View. Callers that need constraint-specific methods can use the result without
   * a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attach. Without a parent the inflater turns none of the root's
   * layout_ attributes into LayoutParams; those are supplied later by whatever container the view
   * is added to.
   */
  @NonNull
  public static FrgDocumentPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because parent.addView is called on it
   * directly. With false, parent may be null and serves only to build the root's LayoutParams.
   */
  @NonNull
  public static FrgDocumentPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, even when attachToParent is true. Passing the
    // parent still lets the inflater build LayoutParams for the root from the parent's type.
    // Attaching is done by the explicit addView instead, so root stays the inflated layout rather
    // than the parent, which LayoutInflater.inflate returns when its attach flag is true.
    View root = inflater.inflate(R.layout.frg_document_preference, parent, false);
    if (attachToParent) {
      // Adds the view as the parent's last child. This runs before bind, so if bind then throws,
      // the view is already attached to the parent.
      parent.addView(root);
    }
    // bind does all the id checks, so a layout lacking a required view fails here, after inflation
    // has finished.
    return bind(root);
  }

  /**
   * Works on any view tree built from this layout, including one inflated elsewhere. rootView must
   * be a ConstraintLayout, because it is cast twice, and must contain every required id.
   */
  @NonNull
  public static FrgDocumentPreferenceBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id of the lookup
    // that failed. The code after the block turns that id into the error message.
    int id;
    // The labeled block is the single exit for failure: each null check breaks out of it, skipping
    // construction, and success returns from inside, so only a break reaches the code after it.
    // The label and the later local variable missingId can share a name because Java keeps labels
    // in their own namespace.
    missingId: {
      // Each lookup first stores its id in id and then searches. The store must come first, so
      // that a failing search leaves id naming its own view.
      id = R.id.addDocument;
      // findChildViewById returns null when no view has the id. The result's class is taken from
      // the local variable, with the cast done at this assignment, so a view with this id but
      // another class throws ClassCastException here instead of reaching the missing-view error.
      ImageView addDocument = ViewBindings.findChildViewById(rootView, id);
      if (addDocument == null) {
        break missingId;
      }

      id = R.id.custom_fields_container;
      LinearLayoutTouchEventInterceptor customFieldsContainer = ViewBindings.findChildViewById(rootView, id);
      if (customFieldsContainer == null) {
        break missingId;
      }

      // The root is cast, not looked up, so docPrefNavContainer is the root itself. A root that is
      // not a ConstraintLayout throws ClassCastException here, but only once addDocument and
      // custom_fields_container have been found. If either of those is missing, the
      // NullPointerException below comes first.
      ConstraintLayout docPrefNavContainer = (ConstraintLayout) rootView;

      id = R.id.document_number;
      TextView documentNumber = ViewBindings.findChildViewById(rootView, id);
      if (documentNumber == null) {
        break missingId;
      }

      // Lookups run in constructor-parameter order, and the first missing one ends the search. If
      // both frg_document_preference_agreement and order_sum are absent, the message names only
      // frg_document_preference_agreement.
      id = R.id.frg_document_preference_agreement;
      StyledSpinner frgDocumentPreferenceAgreement = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceAgreement == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_agreement_date;
      EditText frgDocumentPreferenceAgreementDate = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceAgreementDate == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_agreement_number;
      TextInputLayout frgDocumentPreferenceAgreementNumber = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceAgreementNumber == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_agreement_present_linear_layout;
      LinearLayout frgDocumentPreferenceAgreementPresentLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceAgreementPresentLinearLayout == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_agreement_series;
      TextInputLayout frgDocumentPreferenceAgreementSeries = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceAgreementSeries == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_allow_shipment;
      EditText frgDocumentPreferenceAllowShipment = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceAllowShipment == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_allow_shipment_area;
      LinearLayout frgDocumentPreferenceAllowShipmentArea = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceAllowShipmentArea == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_comment_t;
      EditText frgDocumentPreferenceCommentT = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceCommentT == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_customer;
      EditText frgDocumentPreferenceCustomer = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceCustomer == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_delivery_date;
      StyledSpinner frgDocumentPreferenceDeliveryDate = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceDeliveryDate == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_delivery_edit;
      EditText frgDocumentPreferenceDeliveryEdit = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceDeliveryEdit == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_delivery_edit_container;
      LinearLayout frgDocumentPreferenceDeliveryEditContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceDeliveryEditContainer == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_delivery_spinner;
      StyledSpinner frgDocumentPreferenceDeliverySpinner = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceDeliverySpinner == null) {
        break missingId;
      }

      // Ids are written in mixed styles, such as deliveryType and newPost beside snake_case names.
      // Each field binds to exactly the id written in its lookup, so renaming an id in the layout
      // requires the same R.id change here.
      id = R.id.frg_document_preference_deliveryType;
      StyledSpinner frgDocumentPreferenceDeliveryType = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceDeliveryType == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_distributor_legal_face;
      StyledSpinner frgDocumentPreferenceDistributorLegalFace = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceDistributorLegalFace == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_document;
      StyledSpinner frgDocumentPreferenceDocument = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceDocument == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_execute_to;
      EditText frgDocumentPreferenceExecuteTo = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceExecuteTo == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_investment;
      StyledSpinner frgDocumentPreferenceInvestment = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceInvestment == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_linear_layout_base_order;
      LinearLayout frgDocumentPreferenceLinearLayoutBaseOrder = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceLinearLayoutBaseOrder == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_linear_layout_base_order_no;
      TextView frgDocumentPreferenceLinearLayoutBaseOrderNo = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceLinearLayoutBaseOrderNo == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_linear_layout_execute_to;
      LinearLayout frgDocumentPreferenceLinearLayoutExecuteTo = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceLinearLayoutExecuteTo == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_newPost;
      StyledSpinner frgDocumentPreferenceNewPost = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceNewPost == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_new_post_container;
      LinearLayout frgDocumentPreferenceNewPostContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceNewPostContainer == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_next_visit_container;
      LinearLayout frgDocumentPreferenceNextVisitContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceNextVisitContainer == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_next_visit_date;
      EditText frgDocumentPreferenceNextVisitDate = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceNextVisitDate == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_operation;
      StyledSpinner frgDocumentPreferenceOperation = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceOperation == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_outlet_legal_face;
      StyledSpinner frgDocumentPreferenceOutletLegalFace = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceOutletLegalFace == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_outlet_legal_face_container;
      LinearLayout frgDocumentPreferenceOutletLegalFaceContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceOutletLegalFaceContainer == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_pay_form;
      StyledSpinner frgDocumentPreferencePayForm = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferencePayForm == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_payment_date;
      EditText frgDocumentPreferencePaymentDate = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferencePaymentDate == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_payment_date_container;
      LinearLayout frgDocumentPreferencePaymentDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferencePaymentDateContainer == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_payment_fact_check_box;
      CheckedTextView frgDocumentPreferencePaymentFactCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferencePaymentFactCheckBox == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_payment_fact_container;
      RelativeLayout frgDocumentPreferencePaymentFactContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferencePaymentFactContainer == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_phone;
      EditText frgDocumentPreferencePhone = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferencePhone == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_recipient;
      EditText frgDocumentPreferenceRecipient = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceRecipient == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_recommended_order_check_box;
      CheckedTextView frgDocumentPreferenceRecommendedOrderCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceRecommendedOrderCheckBox == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_recommended_order_container;
      RelativeLayout frgDocumentPreferenceRecommendedOrderContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceRecommendedOrderContainer == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_units;
      StyledSpinner frgDocumentPreferenceUnits = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceUnits == null) {
        break missingId;
      }

      id = R.id.frg_document_preference_warehouse;
      StyledSpinner frgDocumentPreferenceWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (frgDocumentPreferenceWarehouse == null) {
        break missingId;
      }

      // Searched like any other id, and a separate view from the root that was already bound to
      // docPrefNavContainer above.
      id = R.id.nav_container;
      ConstraintLayout navContainer = ViewBindings.findChildViewById(rootView, id);
      if (navContainer == null) {
        break missingId;
      }

      id = R.id.nextDocument;
      ImageView nextDocument = ViewBindings.findChildViewById(rootView, id);
      if (nextDocument == null) {
        break missingId;
      }

      id = R.id.order_sum;
      TextView orderSum = ViewBindings.findChildViewById(rootView, id);
      if (orderSum == null) {
        break missingId;
      }

      id = R.id.previousDocument;
      ImageView previousDocument = ViewBindings.findChildViewById(rootView, id);
      if (previousDocument == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // This is the last lookup. Getting past this check means every required id was found, which
      // is what allows all public fields to be marked NonNull.
      id = R.id.template_button;
      AppCompatButton templateButton = ViewBindings.findChildViewById(rootView, id);
      if (templateButton == null) {
        break missingId;
      }

      // Passes the same root twice, once as rootView and once as docPrefNavContainer. This cast
      // cannot fail, because the same cast already succeeded at the start of the block.
      return new FrgDocumentPreferenceBinding((ConstraintLayout) rootView, addDocument,
          customFieldsContainer, docPrefNavContainer, documentNumber,
          frgDocumentPreferenceAgreement, frgDocumentPreferenceAgreementDate,
          frgDocumentPreferenceAgreementNumber, frgDocumentPreferenceAgreementPresentLinearLayout,
          frgDocumentPreferenceAgreementSeries, frgDocumentPreferenceAllowShipment,
          frgDocumentPreferenceAllowShipmentArea, frgDocumentPreferenceCommentT,
          frgDocumentPreferenceCustomer, frgDocumentPreferenceDeliveryDate,
          frgDocumentPreferenceDeliveryEdit, frgDocumentPreferenceDeliveryEditContainer,
          frgDocumentPreferenceDeliverySpinner, frgDocumentPreferenceDeliveryType,
          frgDocumentPreferenceDistributorLegalFace, frgDocumentPreferenceDocument,
          frgDocumentPreferenceExecuteTo, frgDocumentPreferenceInvestment,
          frgDocumentPreferenceLinearLayoutBaseOrder, frgDocumentPreferenceLinearLayoutBaseOrderNo,
          frgDocumentPreferenceLinearLayoutExecuteTo, frgDocumentPreferenceNewPost,
          frgDocumentPreferenceNewPostContainer, frgDocumentPreferenceNextVisitContainer,
          frgDocumentPreferenceNextVisitDate, frgDocumentPreferenceOperation,
          frgDocumentPreferenceOutletLegalFace, frgDocumentPreferenceOutletLegalFaceContainer,
          frgDocumentPreferencePayForm, frgDocumentPreferencePaymentDate,
          frgDocumentPreferencePaymentDateContainer, frgDocumentPreferencePaymentFactCheckBox,
          frgDocumentPreferencePaymentFactContainer, frgDocumentPreferencePhone,
          frgDocumentPreferenceRecipient, frgDocumentPreferenceRecommendedOrderCheckBox,
          frgDocumentPreferenceRecommendedOrderContainer, frgDocumentPreferenceUnits,
          frgDocumentPreferenceWarehouse, navContainer, nextDocument, orderSum, previousDocument,
          scrollView, templateButton);
    }
    // Turns the numeric id into its full resource name for the message. For a missing order_sum
    // this gives "com.solroren.sw.SWE:id/order_sum".
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so this throw is the single failure path for missing views. A
    // layout lacking several required views reports just the first in lookup order; the others
    // come to light one at a time as each missing view is added.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
