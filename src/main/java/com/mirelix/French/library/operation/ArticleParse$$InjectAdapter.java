/*
 * Injects the five service fields of an ArticleParse, then passes the same object to the Operation
 * members binding so that inherited fields are filled as well. No provide key is given and the
 * class implements no Provider, so this adapter only injects into instances created elsewhere. The
 * attach method must run before injectMembers.
 */
package com.mirelix.French.library.operation;

import com.mirelix.French.foliomodel.parser.FolioXmlReader;
import com.mirelix.French.logging.LoggingService;
import com.mirelix.French.persistence.PersistenceManager;
import com.mirelix.French.utils.FileUtils;
import com.mirelix.French.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * {@link Binding Binding} for {@link ArticleParse} to support dependency injection
 */
public final class ArticleParse$$InjectAdapter extends Binding<ArticleParse> implements MembersInjector<ArticleParse>
{
	private Binding<FolioXmlReader> _folioXmlReader;
	private Binding<StreamFactory> _streamFactory;
	private Binding<FileUtils> _fileUtils;
	private Binding<PersistenceManager> _persistenceManager;
	private Binding<LoggingService> _loggingService;
	private Binding<Operation> supertype;

	public ArticleParse$$InjectAdapter()
	{
		// The null provide key means this binding cannot create objects, and false marks it as not
		// a singleton.
		super(null, "members/com.mirelix.French.library.operation.ArticleParse", false, ArticleParse.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker)
	{
		_folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("com.mirelix.French.foliomodel.parser.FolioXmlReader", ArticleParse.class);
		_streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.mirelix.French.utils.factories.StreamFactory", ArticleParse.class);
		_fileUtils = (Binding<FileUtils>) linker.requestBinding("com.mirelix.French.utils.FileUtils", ArticleParse.class);
		_persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.mirelix.French.persistence.PersistenceManager", ArticleParse.class);
		_loggingService = (Binding<LoggingService>) linker.requestBinding("com.mirelix.French.logging.LoggingService", ArticleParse.class);
		// The supertype binding uses the members/ key for Operation, so the @Inject fields
		// declared on the superclass get their own injection step.
		supertype = (Binding<Operation>) linker.requestBinding("members/com.mirelix.French.library.operation.Operation", ArticleParse.class, false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_folioXmlReader);
		injectMembersBindings.add(_streamFactory);
		injectMembersBindings.add(_fileUtils);
		injectMembersBindings.add(_persistenceManager);
		injectMembersBindings.add(_loggingService);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(ArticleParse object)
	{
		object._folioXmlReader = _folioXmlReader.get();
		object._streamFactory = _streamFactory.get();
		object._fileUtils = _fileUtils.get();
		object._persistenceManager = _persistenceManager.get();
		object._loggingService = _loggingService.get();
		// Delegating last fills the fields declared on Operation on the very same instance after
		// the subclass fields are set.
		supertype.injectMembers(object);
	}
}
